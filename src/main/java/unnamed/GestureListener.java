package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.Iterator;

/**
 * Receives gestures from the detector created in VirtualDeviceManager.init.
 */
final class GestureListener extends GestureDetector.SimpleOnGestureListener
{

	GestureListener()
	{
	}

	// Gesture detector calls this function.
	@Override
	public final boolean onFling(
		MotionEvent e1,
		MotionEvent e2,
		float velocityX,
		float velocityY)
	{
		if (VirtualDeviceManager.gestureListeners.isEmpty())
			return false;

		if (VirtualDeviceManager.device == null)
			return false;

		// The registered gesture listeners are visited but not notified.
		Iterator iterator = VirtualDeviceManager.gestureListeners.iterator();
		while (iterator.hasNext()) {
			iterator.next();
		}
		
		// Always false, so flings are never reported as consumed.
		return false;
	}
}
