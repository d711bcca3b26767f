/*
 * Draw layer that copies the emulated screen bitmap onto the canvas using DefaultVirtualDevice's
 * offset, scale and destination rectangle. It does nothing until a screen bitmap exists. save and
 * restore keep the translate and clip from affecting layers drawn after it.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;

import org.briviro.plugin.vd.DefaultVirtualDevice;

public final class DeviceScreenLayer implements DrawListener {
    private final Rect clipBounds = new Rect();

    @Override
    public final void draw(final Canvas canvas, final Rect rect) {
        if (DefaultVirtualDevice.getScreenBitmap() == null) {
            return;
        }
        canvas.save();
        canvas.translate(DefaultVirtualDevice.screenOffsetX, DefaultVirtualDevice.screenOffsetY);
        // The dirty rect is in screen pixels, so it is scaled into canvas units after the
        // translate. For example, with scale 2, left 10 clips at 20.
        if (rect != null) {
            this.clipBounds.left = (int) (rect.left * DefaultVirtualDevice.screenScaleX);
            this.clipBounds.top = (int) (rect.top * DefaultVirtualDevice.screenScaleY);
            this.clipBounds.right = (int) (rect.right * DefaultVirtualDevice.screenScaleX);
            this.clipBounds.bottom = (int) (rect.bottom * DefaultVirtualDevice.screenScaleY);
            canvas.clipRect(this.clipBounds);
        }
        // At exactly 1:1 the bitmap is drawn unscaled. Otherwise it is stretched into
        // screenDestRect, with the scale paint only when filtering is enabled.
        if (DefaultVirtualDevice.screenScaleX == 1.0f && DefaultVirtualDevice.screenScaleY == 1.0f) {
            canvas.drawBitmap(DefaultVirtualDevice.getScreenBitmap(), 0.0f, 0.0f, null);
        }
        else {
            canvas.drawBitmap(DefaultVirtualDevice.getScreenBitmap(), null, DefaultVirtualDevice.screenDestRect, DefaultVirtualDevice.scaleFilterEnabled ? DefaultVirtualDevice.getScalePaint() : null);
        }
        canvas.restore();
    }
}
