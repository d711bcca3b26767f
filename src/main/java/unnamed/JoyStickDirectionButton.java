package unnamed;

import android.graphics.Canvas;

import org.briviro.plugin.vd.JoyStickVirtualDevice;
import org.briviro.plugin.vd.WTKPropVirtualDevice;

/**
 * Maps joystick directions to the device switches, keeping at most one switch held by releasing
 * the previous one when the direction changes.
 */
public final class JoyStickDirectionButton extends JoyStickButtonBase {
    final JoyStickVirtualDevice device;
    private boolean pressed;
    private NullButton lastButton;

    public JoyStickDirectionButton(final JoyStickVirtualDevice device) {
        this.device = device;
    }

    @Override
    public final void drawCentered(final Canvas canvas) {
        // The pressed base image is used only if a second image exists; otherwise the code falls
        // back to image 0 and skips drawing if that is null.
        if (this.pressed && this.device.joystick.baseImages.length > 1 && this.device.joystick.baseImages[1] != null) {
            canvas.drawBitmap(this.device.joystick.baseImages[1], this.device.joystick.centerX - this.device.joystick.baseImages[1].getWidth() / 2, this.device.joystick.centerY - this.device.joystick.baseImages[1].getHeight() / 2, null);
        }
        else if (this.device.joystick.baseImages[0] != null) {
            canvas.drawBitmap(this.device.joystick.baseImages[0], this.device.joystick.centerX - this.device.joystick.baseImages[0].getWidth() / 2, this.device.joystick.centerY - this.device.joystick.baseImages[0].getHeight() / 2, null);
        }
    }

    /**
     * Up presses leftSwitch; each direction maps to a rotated switch, and that mapping is what is
     * actually used.
     */
    @Override
    public final void pressUp() {
        // Switching directions releases the old switch first, so the game never sees two
        // directions held at once.
        if (this.lastButton != this.device.leftSwitch) {
            this.releaseButton();
            this.lastButton = this.device.leftSwitch;
        }
        this.pressed = true;
        WTKPropVirtualDevice.workerThread.press(this.device.leftSwitch);
    }

    @Override
    public final void pressDown() {
        if (this.lastButton != this.device.rightSwitch) {
            this.releaseButton();
            this.lastButton = this.device.rightSwitch;
        }
        this.pressed = true;
        WTKPropVirtualDevice.workerThread.press(this.device.rightSwitch);
    }

    @Override
    public final void pressLeft() {
        if (this.lastButton != this.device.upSwitch) {
            this.releaseButton();
            this.lastButton = this.device.upSwitch;
        }
        this.pressed = true;
        WTKPropVirtualDevice.workerThread.press(this.device.upSwitch);
    }

    @Override
    public final void pressRight() {
        if (this.lastButton != this.device.downSwitch) {
            this.releaseButton();
            this.lastButton = this.device.downSwitch;
        }
        this.pressed = true;
        WTKPropVirtualDevice.workerThread.press(this.device.downSwitch);
    }

    @Override
    public final void releaseButton() {
        this.pressed = false;
        WTKPropVirtualDevice.workerThread.release(this.lastButton);
    }

    @Override
    public final void drawPositioned(final Canvas canvas) {
        if (this.pressed && this.device.joystick.knobImages.length > 1 && this.device.joystick.knobImages[1] != null) {
            canvas.drawBitmap(this.device.joystick.knobImages[1], this.device.joystick.x - this.device.joystick.knobImages[1].getWidth() / 2, this.device.joystick.y - this.device.joystick.knobImages[1].getHeight() / 2, null);
        }
        else {
            // Unlike the base image, knob image 0 is drawn without a null check.
            canvas.drawBitmap(this.device.joystick.knobImages[0], this.device.joystick.x - this.device.joystick.knobImages[0].getWidth() / 2, this.device.joystick.y - this.device.joystick.knobImages[0].getHeight() / 2, null);
        }
    }
}
