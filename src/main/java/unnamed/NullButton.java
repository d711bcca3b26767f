/*
 * Screen button that draws nothing, refuses hold and release, and returns false from press. The
 * joystick and steering wheel store their direction switches in fields of this type.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;

import org.briviro.plugin.vd.FullFeatureVirtualDevice;

public final class NullButton extends ScreenButton {
    final FullFeatureVirtualDevice device;

    public NullButton(final FullFeatureVirtualDevice device) {
        this.device = device;
    }

    @Override
    public final void draw(final Canvas canvas, final Rect rect) {
    }

    @Override
    public final boolean press() {
        return false;
    }

    @Override
    public final boolean canHold() {
        return false;
    }

    @Override
    public final boolean canRelease() {
        return false;
    }
}
