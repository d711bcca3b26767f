package unnamed;

import android.view.MotionEvent;

import org.briviro.plugin.vd.WTKPropVirtualDevice;

/**
 * On ACTION_UP (1) this releases whatever button is active and consumes the event; all other
 * actions pass through.
 */
public final class ReleaseTouchHandler implements TouchEventListener {
    @Override
    public final boolean handleTouch(final MotionEvent motionEvent) {
        if (motionEvent.getAction() == 1) {
            final ScreenButton activeButton = WTKPropVirtualDevice.workerThread.getActiveButton();
            WTKPropVirtualDevice.workerThread.release(activeButton);
            return true;
        }
        return false;
    }
}
