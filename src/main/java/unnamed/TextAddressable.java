/*
 * Adds a readable and settable text string to Addressable.
 */
package unnamed;

public interface TextAddressable extends Addressable {
	public String getText();
	void setText(String text);
}
