/*
 * Control that translates one integer index into another through mapIndex.
 */
package unnamed;

public interface IndexMapper extends Control {
	int mapIndex(int index);
}
