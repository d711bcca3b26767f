/*
 * Holds a message address and a byte payload; getBytes returns the stored array itself, with no
 * copy.
 */
package unnamed;

public final class DatagramImpl implements BinaryAddressable {
   private String address;
   private byte[] payload;

   @Override
   public final byte[] getBytes() {
      return this.payload;
   }

   @Override
   public final String getAddress() {
      return this.address;
   }

   @Override
   public final void setAddress(String address) {
      this.address = address;
   }
}
