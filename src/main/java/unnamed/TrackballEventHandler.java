package unnamed;

import android.view.MotionEvent;

/**
 * Trackball events are never handled; false always lets the system process them.
 */
public final class TrackballEventHandler implements TrackballListener
{
	@Override
	public final boolean onTrackballEvent(MotionEvent motionevent)
	{
		int action = motionevent.getAction();
		switch(action)
		{
		default:
			return false;
		}
	}
}
