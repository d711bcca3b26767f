package unnamed;

import com.belbero.g4dmjhcn.R;

import org.briviro.plugin.vd.FullFeatureVirtualDevice;

/**
 * A menu entry that toggles key -15 on the device; the label shows the current state.
 */
public final class SensorToggleItem implements MenuCommand {
    final FullFeatureVirtualDevice device;

    public SensorToggleItem(final FullFeatureVirtualDevice device) {
        this.device = device;
    }

    @Override
    public final void toggle() {
        // Flips the same feature the label reads, so the next label follows each toggle.
        if (this.device.isFeatureEnabled(-15)) {
            this.device.disableFeature(-15);
        }
        else {
            this.device.enableFeature(-15);
        }
    }

    @Override
    public final int getLabelId() {
        // The two resource ids are the labels for the pressed and released states.
        return this.device.isFeatureEnabled(-15) ? R.string.disable_sensor : R.string.enable_sensor;
    }

    @Override
    public final int getId() {
        // This id links the entry to its OptionsMenu slot.
        return OptionsMenu.OPTION_MENU_ITEM_ACCELEROMETERS;
    }
}
