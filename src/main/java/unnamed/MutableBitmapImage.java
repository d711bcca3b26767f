/*
 * Mutable Image backed by a newly created Bitmap filled with one colour. Drawing goes through a
 * single cached AndroidGraphics, which getGraphics resets before each return.
 */
package unnamed;

import android.graphics.Bitmap;

public final class MutableBitmapImage extends Image {
   public Bitmap bitmap;

   public MutableBitmapImage(int width, int height, boolean alpha, int rgb) {
      // With alpha, the colour is used as given in ARGB_8888. Otherwise RGB_565 is used, and ORing
      // with -16777216 (0xFF000000) forces full opacity, so 0x00336699 becomes 0xFF336699.
      if(alpha) {
         this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
         this.bitmap.eraseColor(rgb);
      } else {
         this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
         this.bitmap.eraseColor(rgb | -16777216);
      }

   }

   // Always copies a fixed 100x100 area from the top-left corner; the area arguments are not used.
   @Override
   public final void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
      // The bitmap must be at least 100x100 and rgbData must hold 10000 ints, or one of these
      // exceptions is thrown before any copy.
      if(100 > this.bitmap.getWidth() || 100 > this.bitmap.getHeight()) {
         throw new IllegalArgumentException("Specified area exceeds bounds of image");
      } else if(rgbData == null) {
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
   }

   private AndroidGraphics cachedCanvas;

   @Override
   public final Graphics getGraphics() {
      // Created on first use. Later calls return the same instance, so all callers share its state
      // after the reset.
      if(this.cachedCanvas == null) {
         this.cachedCanvas = new AndroidGraphics(this.bitmap);
      }

      this.cachedCanvas.reset();
      return this.cachedCanvas;
   }

   @Override
   public final int getHeight() {
      return this.bitmap.getHeight();
   }

   @Override
   public final int getWidth() {
      return this.bitmap.getWidth();
   }

   @Override
   public final boolean isMutable() {
      return true;
   }
}
