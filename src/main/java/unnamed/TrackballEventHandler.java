/*
 * Handles no trackball events: every event returns false and is left unconsumed.
 */
package unnamed;

import android.view.MotionEvent;

public final class TrackballEventHandler implements TrackballListener
{
	@Override
	public final boolean onTrackballEvent(MotionEvent event)
	{
		int action = event.getAction();
		switch(action)
		{
		default:
			return false;
		}
	}
}
