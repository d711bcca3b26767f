/*
 * AndroidGraphics that draws onto the given bitmap, also typed as Graphics3D with no members of
 * its own.
 */
package unnamed;

import android.graphics.Bitmap;

import com.valrolix.graphics.j3d.Graphics3D;

public final class Bitmap3DCanvas extends AndroidGraphics implements Graphics3D {
   public Bitmap3DCanvas(Bitmap bitmap) {
      super(bitmap);
   }
}
