/*
 * Single readiness check that implementers answer through isReady.
 */
package unnamed;

public interface Checkable {
	
	boolean isReady();
	
}
