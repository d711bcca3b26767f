/*
 * Checked exception with no state beyond its serial version.
 */
package unnamed;

public final class ResourceException extends Exception {

	private static final long serialVersionUID = 1L;
	
}
