/*
 * Converts a touch inside DefaultVirtualDevice.screenRect to device screen coordinates and passes
 * presses and releases to AppRuntime.device as pointer events. The result is true for any touch
 * inside the rectangle and false for any touch outside it.
 */
package unnamed;

import android.view.MotionEvent;

import org.briviro.plugin.vd.DefaultVirtualDevice;

public final class TouchEventHandler implements TouchEventListener {
    @Override
    public final boolean handleTouchEvent(MotionEvent event) {
        int action = event.getAction();
        boolean inBounds = false;
        int x = (int)event.getX();
        int y = (int)event.getY();
        // The bounds check uses raw view coordinates, before the offset and scale are removed.
        if(DefaultVirtualDevice.screenRect.contains(x, y)) {
            inBounds = true;
            // Offset removed, then divided by scale: x 250, offset 10, scale 2 gives 120.
            int screenX = (int)((x - DefaultVirtualDevice.screenOffsetX) / DefaultVirtualDevice.screenScaleX);
            int screenY = (int)((y - DefaultVirtualDevice.screenOffsetY) / DefaultVirtualDevice.screenScaleY);
            // Only down and up are forwarded; moves are consumed with no call.
            switch(action) {
            case MotionEvent.ACTION_DOWN:
                AppRuntime.device.pointerPressed(screenX, screenY);
                return inBounds;
            case MotionEvent.ACTION_UP:
                AppRuntime.device.pointerReleased(screenX, screenY);
                return inBounds;
            default:
                return inBounds;
            }
        } else {
            return inBounds;
        }
    }
}
