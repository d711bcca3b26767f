/*
 * Maps hand-brake control indices onto the steering device's two hand-brake switches. It presses
 * and releases them through the shared worker thread, which sends the key events.
 */
package unnamed;

import org.briviro.plugin.vd.SteeringVirtualDevice;
import org.briviro.plugin.vd.WTKPropVirtualDevice;

public final class HandBrake extends HandBrakeBase {
    final SteeringVirtualDevice device;

    public HandBrake(final SteeringVirtualDevice device) {
        this.device = device;
    }

    @Override
    public final void press(final int n) {
        // Index 0 is the up switch and 1 the down switch; any other index is ignored. release uses
        // the same mapping.
        switch (n) {
            case 0: {
                WTKPropVirtualDevice.workerThread.press(this.device.handBrakeUpSwitch);
                break;
            }
            case 1: {
                WTKPropVirtualDevice.workerThread.press(this.device.handBrakeDownSwitch);
                break;
            }
        }
    }

    @Override
    public final void release(final int n) {
        switch (n) {
            case 0: {
                WTKPropVirtualDevice.workerThread.release(this.device.handBrakeUpSwitch);
                break;
            }
            case 1: {
                WTKPropVirtualDevice.workerThread.release(this.device.handBrakeDownSwitch);
                break;
            }
        }
    }
}
