/*
 * press passes the button's param string to ResourceLoader's browser. A
 * ConnectionNotFoundException is only logged under the "VirtualDevice" tag, and the press still
 * returns true.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import org.briviro.plugin.vd.FullFeatureVirtualDevice;

/**
 * An invisible button that opens its URL (param) in the browser when pressed.
 */
public final class OpenLinkButton extends ScreenButton {
    final FullFeatureVirtualDevice device;

    public OpenLinkButton(final FullFeatureVirtualDevice device) {
        this.device = device;
    }

    @Override
    public final void draw(final Canvas canvas, final Rect rect) {
    }

    @Override
    public final boolean press() {
        try {
            ResourceLoader.getInstance().getBrowser().open(this.param);
        } catch (final ConnectionNotFoundException ex) {
            Log.w("VirtualDevice", "Can't open " + this.param);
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
