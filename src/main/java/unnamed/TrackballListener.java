/*
 * Receives each trackball event from VirtualDeviceManager, which ignores the result.
 */
package unnamed;

import android.view.MotionEvent;

public interface TrackballListener
{
	public boolean onTrackballEvent(MotionEvent event);
}
