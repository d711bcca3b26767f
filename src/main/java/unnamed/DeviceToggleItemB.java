package unnamed;

import org.briviro.plugin.vd.FullFeatureVirtualDevice;

/**
 * A menu entry that toggles key -15 on the device; the icon shows the current state.
 */
public final class DeviceToggleItemB implements MenuCommand {
    final FullFeatureVirtualDevice device;

    public DeviceToggleItemB(final FullFeatureVirtualDevice device) {
        this.device = device;
    }

    @Override
    public final void toggle() {
        if (this.device.isKeyPressed(-15)) {
            this.device.releaseKey(-15);
        }
        else {
            this.device.pressKey(-15);
        }
    }

    @Override
    public final int getIconId() {
        // The two resource ids are the icons for the pressed and released states.
        return this.device.isKeyPressed(-15) ? 2130968587 : 2130968584;
    }

    @Override
    public final int getId() {
        return 64164;
    }
}
