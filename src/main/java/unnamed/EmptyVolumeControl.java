/*
 * Volume control that maps every index to 0 and changes nothing.
 */
package unnamed;

public final class EmptyVolumeControl implements IndexMapper {
   @Override
   public final int mapIndex(int index) {
      return 0;
   }
}
