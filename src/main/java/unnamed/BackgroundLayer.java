/*
 * Background draw layer that paints the device's default image at the canvas origin. It paints
 * only while that image is set and buttons are visible; the rect argument is ignored.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;

import org.briviro.plugin.vd.WTKPropVirtualDevice;

public final class BackgroundLayer implements DrawListener {
    final WTKPropVirtualDevice device;

    public BackgroundLayer(final WTKPropVirtualDevice device) {
        this.device = device;
    }

    @Override
    public final void draw(final Canvas canvas, final Rect rect) {
        if (this.device.defaultImage != null && this.device.buttonsVisible) {
            canvas.drawBitmap(this.device.defaultImage, 0.0f, 0.0f, null);
        }
    }
}
