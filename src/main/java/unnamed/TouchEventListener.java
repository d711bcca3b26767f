package unnamed;

import android.view.MotionEvent;

/**
 * Touch events handler interface.
 */
public interface TouchEventListener
{
	/**
	 * Handle a touch event; VirtualDeviceManager stops at the first listener that returns true.
	 * @param event - touch event object, in view coordinates.
	 * @return true, if this event was handled.
	 */
	public boolean handleTouchEvent(MotionEvent event);
}
