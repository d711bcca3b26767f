/*
 * Contract for types exposing their Control elements as an array.
 */
package unnamed;

public interface HasElements {
	Control[] getElements();
}
