package unnamed;

import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * An on-screen button of a virtual device: a touch going down inside its bounds presses it, and
 * ReleaseTouchHandler releases the active button when the finger lifts.
 */
public abstract class ScreenButton implements DrawListener, TouchEventListener {
    public String name;
    public Rect bounds;
    public int keyCode;
    public String param;
    /**
     * 0 released, 1 pressed (ButtonRepeater.STATE_NAMES).
     */
    public int state;

    /**
     * @return true, if the press was handled.
     */
    public abstract boolean press();

    public abstract boolean canHold();

    public abstract boolean canRelease();

    @Override
    public boolean handleTouchEvent(final MotionEvent event) {
        // Only a down inside bounds presses; moves and lifts return false here. bounds is read
        // unchecked, so it must be set before touches arrive.
        if (event.getAction() == MotionEvent.ACTION_DOWN && this.bounds.contains((int) event.getX(), (int) event.getY())) {
            return press();
        }
        return false;
    }
}
