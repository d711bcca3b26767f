/*
 * Maps the two steering directions onto the device's left and right steer switches through the
 * shared worker thread. lastButton holds the switch pressed last, so turning the other way
 * releases it before the new switch is pressed.
 */
package unnamed;

import org.briviro.plugin.vd.SteeringVirtualDevice;
import org.briviro.plugin.vd.WTKPropVirtualDevice;

public final class SteeringWheel extends SteeringWheelBase {
    final SteeringVirtualDevice device;
    private NullButton lastButton;

    public SteeringWheel(final SteeringVirtualDevice device) {
        this.device = device;
    }

    @Override
    public final void release() {
        // Before the first steer lastButton is null, and the worker thread ignores a null release.
        WTKPropVirtualDevice.workerThread.release(this.lastButton);
    }

    @Override
    public final void pressFirst() {
        // The old switch is released only when the direction changes. Pressing the same side again
        // is ignored by the worker thread while that switch is still pressed.
        if (this.lastButton != this.device.steerLeftSwitch) {
            this.release();
            this.lastButton = this.device.steerLeftSwitch;
        }
        WTKPropVirtualDevice.workerThread.press(this.device.steerLeftSwitch);
    }

    @Override
    public final void pressSecond() {
        if (this.lastButton != this.device.steerRightSwitch) {
            this.release();
            this.lastButton = this.device.steerRightSwitch;
        }
        WTKPropVirtualDevice.workerThread.press(this.device.steerRightSwitch);
    }
}
