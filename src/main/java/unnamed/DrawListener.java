package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draw events handler interface.
 */
public interface DrawListener
{
	/**
	 * handle draw, called by VirtualDeviceManager.
	 * @param canvas - the canvas to draw onto
	 * @param dirty - the region to be redrawn
	 */
	public void draw(Canvas canvas, Rect dirty);
}
