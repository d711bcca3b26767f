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
		float rawX = motionevent.getRawX();
		float rawY = motionevent.getRawY();
		switch(action)
		{
		default:
			return false;
		}
	}
}
