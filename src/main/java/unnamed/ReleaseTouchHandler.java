package unnamed;

import android.view.MotionEvent;

import org.briviro.plugin.vd.WTKPropVirtualDevice;

/**
 * On ACTION_UP this releases whatever button is active; every action passes on to the
 * listeners asked after it (the touch on the game screen).
 */
public final class ReleaseTouchHandler implements TouchEventListener {
    @Override
    public final boolean handleTouchEvent(final MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            final ScreenButton activeButton = WTKPropVirtualDevice.workerThread.getActiveButton();
            WTKPropVirtualDevice.workerThread.release(activeButton);
        }
        return false;
    }
}
