/*
 * Subtype of Control that adds no methods of its own.
 */
package unnamed;

public interface Renderable extends Control {
}
