/*
 * Screen button that flips feature -15 on the FullFeatureVirtualDevice, based on the same
 * isButtonsEnabled() flag that gates AccelerometerListener. While that flag is set, it paints the
 * pressed image clipped to its bounds.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;

import org.briviro.plugin.vd.FullFeatureVirtualDevice;

public final class SensorButton extends ScreenButton {
    final FullFeatureVirtualDevice device;

    public SensorButton(final FullFeatureVirtualDevice device) {
        this.device = device;
    }

    @Override
    public final void draw(final Canvas canvas, final Rect rect) {
        // Nothing is drawn while the flag is off, so only the enabled state is highlighted.
        if (!FullFeatureVirtualDevice.isButtonsEnabled()) {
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
        // Enabled means disable -15 and disabled means enable it. It always returns true, so the
        // press counts as handled.
        if (FullFeatureVirtualDevice.isButtonsEnabled()) {
            this.device.disableFeature(-15);
        }
        else {
            this.device.enableFeature(-15);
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
