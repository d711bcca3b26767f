/*
 * Plain holder for a message address and its text, both stored and returned as given.
 */
package unnamed;

public final class TextMessageImpl implements TextAddressable {
   private String address;
   private String text;

   @Override
   public final String getText() {
      return this.text;
   }

   @Override
   public final String getAddress() {
      return this.address;
   }

   @Override
   public final void setText(String text) {
      this.text = text;
   }

   @Override
   public final void setAddress(String address) {
      this.address = address;
   }
}
