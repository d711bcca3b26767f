/*
 * Exposes an Android Bitmap as an Image, taking width and height from the bitmap when one is set
 * and from the Image superclass otherwise.
 */
package unnamed;

import android.graphics.Bitmap;

public final class BitmapImage extends Image {
   public Bitmap bitmap;

   public BitmapImage(Bitmap bitmap) {
      this.bitmap = bitmap;
   }

   // Always copies a fixed 100x100 area from the top-left corner; the area arguments are not used.
   @Override
   public final void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
      // The image must be at least 100x100, and rgbData must hold 100 * 100 = 10000 ints. Pixels
      // are written from index 0 with a row stride of 100.
      if(100 <= this.getWidth() && 100 <= this.getHeight()) {
         if(rgbData == null) {
            throw new NullPointerException("null rgbData");
         } else if(100 > rgbData.length) {
            throw new ArrayIndexOutOfBoundsException();
         } else {
            int length = 100 * 100;
            if(length > rgbData.length) {
               throw new ArrayIndexOutOfBoundsException();
            } else {
               this.bitmap.getPixels(rgbData, 0, 100, 0, 0, 100, 100);
            }
         }
      } else {
         throw new IllegalArgumentException("Specified area exceeds bounds of image");
      }
   }

   @Override
   public final int getHeight() {
      return this.bitmap != null?this.bitmap.getHeight():super.getHeight();
   }

   @Override
   public final int getWidth() {
      return this.bitmap != null?this.bitmap.getWidth():super.getWidth();
   }
}
