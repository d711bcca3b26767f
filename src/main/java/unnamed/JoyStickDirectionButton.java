/*
 * Connects a joystick control to four direction switches on the JoyStickVirtualDevice and draws
 * the joystick images. The direction methods and releaseButton share lastButton, so moving to a
 * new direction releases the old switch before pressing the new one. The pressed flag set by these
 * methods picks which image variant the two draw methods show.
 */
package unnamed;

import android.graphics.Canvas;

import org.briviro.plugin.vd.JoyStickVirtualDevice;
import org.briviro.plugin.vd.WTKPropVirtualDevice;

public final class JoyStickDirectionButton extends JoyStickButtonBase {
    final JoyStickVirtualDevice device;
    private boolean pressed;
    /**
     * Switch pressed last; it is null until the first direction, and releasing null does nothing
     * in the worker thread.
     */
    private NullButton lastButton;

    public JoyStickDirectionButton(final JoyStickVirtualDevice device) {
        this.device = device;
    }

    @Override
    public final void drawCentered(final Canvas canvas) {
        // Image index 1 is the pressed look and is used only if it exists. Otherwise index 0 is
        // centred on the joystick centre when present.
        if (this.pressed && this.device.joystick.baseImage.length > 1 && this.device.joystick.baseImage[1] != null) {
            canvas.drawBitmap(this.device.joystick.baseImage[1], this.device.joystick.centerX - this.device.joystick.baseImage[1].getWidth() / 2, this.device.joystick.centerY - this.device.joystick.baseImage[1].getHeight() / 2, null);
        }
        else if (this.device.joystick.baseImage[0] != null) {
            canvas.drawBitmap(this.device.joystick.baseImage[0], this.device.joystick.centerX - this.device.joystick.baseImage[0].getWidth() / 2, this.device.joystick.centerY - this.device.joystick.baseImage[0].getHeight() / 2, null);
        }
    }

    /**
     * Each direction presses its own switch.
     */
    @Override
    public final void pressLeft() {
        // Changing direction releases the old switch first, so two directions are never held
        // together. Repeating the same direction only presses it again, which the worker thread
        // ignores while it is still pressed.
        if (this.lastButton != this.device.leftSwitch) {
            this.releaseButton();
            this.lastButton = this.device.leftSwitch;
        }
        this.pressed = true;
        WTKPropVirtualDevice.workerThread.press(this.device.leftSwitch);
    }

    @Override
    public final void pressRight() {
        if (this.lastButton != this.device.rightSwitch) {
            this.releaseButton();
            this.lastButton = this.device.rightSwitch;
        }
        this.pressed = true;
        WTKPropVirtualDevice.workerThread.press(this.device.rightSwitch);
    }

    @Override
    public final void pressUp() {
        if (this.lastButton != this.device.upSwitch) {
            this.releaseButton();
            this.lastButton = this.device.upSwitch;
        }
        this.pressed = true;
        WTKPropVirtualDevice.workerThread.press(this.device.upSwitch);
    }

    @Override
    public final void pressDown() {
        if (this.lastButton != this.device.downSwitch) {
            this.releaseButton();
            this.lastButton = this.device.downSwitch;
        }
        this.pressed = true;
        WTKPropVirtualDevice.workerThread.press(this.device.downSwitch);
    }

    @Override
    public final void releaseButton() {
        // lastButton is kept, so a later press of the same direction skips the release step.
        this.pressed = false;
        WTKPropVirtualDevice.workerThread.release(this.lastButton);
    }

    @Override
    public final void drawPositioned(final Canvas canvas) {
        // The stick image follows the joystick's current x and y, unlike the base, which stays at
        // the centre.
        if (this.pressed && this.device.joystick.stickImage.length > 1 && this.device.joystick.stickImage[1] != null) {
            canvas.drawBitmap(this.device.joystick.stickImage[1], this.device.joystick.x - this.device.joystick.stickImage[1].getWidth() / 2, this.device.joystick.y - this.device.joystick.stickImage[1].getHeight() / 2, null);
        }
        else {
            canvas.drawBitmap(this.device.joystick.stickImage[0], this.device.joystick.x - this.device.joystick.stickImage[0].getWidth() / 2, this.device.joystick.y - this.device.joystick.stickImage[0].getHeight() / 2, null);
        }
    }
}
