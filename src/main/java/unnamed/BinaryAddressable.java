/*
 * Adds a byte-array accessor to the string address of Addressable.
 */
package unnamed;

public interface BinaryAddressable extends Addressable {
	public byte[] getBytes();
}
