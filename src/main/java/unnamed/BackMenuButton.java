/*
 * Screen button whose press opens the menu through ResourceLoader's menu controller. It reports
 * the press as handled and allows both hold and release.
 */
package unnamed;

import org.briviro.plugin.vd.WTKPropVirtualDevice;

public final class BackMenuButton extends MenuButtonBase {
    final WTKPropVirtualDevice device;

    public BackMenuButton(final WTKPropVirtualDevice device) {
        super(device);
        this.device = device;
    }

    @Override
    public final boolean press() {
        ResourceLoader.getInstance().getMenuController().openMenu();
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
