/*
 * Screen button that toggles feature -16 on the FullFeatureVirtualDevice and shows the muted
 * state. While muted it paints the device's pressed image clipped to its own bounds.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;

import org.briviro.plugin.vd.FullFeatureVirtualDevice;

public final class MuteButton extends ScreenButton {
    final FullFeatureVirtualDevice device;

    public MuteButton(final FullFeatureVirtualDevice device) {
        this.device = device;
    }

    @Override
    public final void draw(final Canvas canvas, final Rect rect) {
        // Not muted means nothing is drawn, so the normal background shows through.
        if (!FullFeatureVirtualDevice.isMuted(this.device)) {
            return;
        }
        canvas.save();
        canvas.clipRect(this.bounds);
        if (this.device.pressedImage != null) {
            canvas.drawBitmap(this.device.pressedImage, 0.0f, 0.0f, null);
        }
        canvas.restore();
    }

    @Override
    public final boolean press() {
        // The toggle follows the current isMuted result: muted disables -16, otherwise it enables
        // it. It always reports the press handled.
        if (FullFeatureVirtualDevice.isMuted(this.device)) {
            this.device.disableFeature(-16);
        }
        else {
            this.device.enableFeature(-16);
        }
        return true;
    }

    @Override
    public final boolean canHold() {
        return true;
    }

    @Override
    public final boolean canRelease() {
        return true;
    }
}
