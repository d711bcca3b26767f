package unnamed;

import com.belbero.g4dmjhcn.R;

import org.briviro.plugin.vd.FullFeatureVirtualDevice;

/**
 * A menu entry that toggles key -14 on the device; the label shows the current state.
 */
public final class KeypadToggleItem implements MenuCommand {
    final FullFeatureVirtualDevice device;

    public KeypadToggleItem(final FullFeatureVirtualDevice device) {
        this.device = device;
    }

    @Override
    public final void toggle() {
        // The device's current state decides the next one, so the entry stays in step however the
        // state was changed.
        if (this.device.isFeatureEnabled(-14)) {
            this.device.disableFeature(-14);
        }
        else {
            this.device.enableFeature(-14);
        }
    }

    @Override
    public final int getLabelId() {
        // The two resource ids are the labels for the pressed and released states.
        return this.device.isFeatureEnabled(-14) ? R.string.hide_vd : R.string.show_vd;
    }

    @Override
    public final int getId() {
        // A fixed id, so the menu can hide this entry by id.
        return OptionsMenu.OPTION_MENU_ITEM_VIRTUALKEYBOARD;
    }
}
