/*
 * Defines objects holding a replaceable string address, read and set through accessors.
 */
package unnamed;

public interface Addressable
{
	String getAddress();
	void setAddress(String address);
}
