package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;

import org.briviro.plugin.vd.WTKPropVirtualDevice;

/**
 * A keypad button that sends its key through the shared ButtonRepeater while the keypad is shown;
 * while pressed, its region of the pressed-buttons image is drawn.
 */
public class MenuButtonBase extends ScreenButton {
    final WTKPropVirtualDevice device;

    public MenuButtonBase(final WTKPropVirtualDevice device) {
        this.device = device;
    }

    @Override
    public void draw(final Canvas canvas, final Rect rect) {
        // Drawn only while the keypad is shown and the button is held (state 1); the clip limits
        // the full image to this button's region.
        if (!this.device.buttonsVisible || this.state != 1 || this.device.pressedImage == null) {
            return;
        }
        canvas.save();
        canvas.clipRect(this.bounds);
        canvas.drawBitmap(this.device.pressedImage, 0.0f, 0.0f, null);
        canvas.restore();
    }

    @Override
    public boolean press() {
        // With the keypad hidden, the press is not consumed.
        if (!this.device.buttonsVisible) {
            return false;
        }
        WTKPropVirtualDevice.workerThread.press(this);
        return true;
    }

    @Override
    public boolean canHold() {
        return true;
    }

    @Override
    public boolean canRelease() {
        return true;
    }
}
