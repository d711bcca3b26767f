package unnamed;

import android.graphics.Bitmap;
import android.view.View;

/**
 * The Android view the MIDP screen is drawn into.
 */
public interface DisplayView
{
	/**
	 * Draw a frame.
	 * @param region - the region to redraw, null for the whole view
	 */
	public void drawFrame(DirtyRect region);

	public View getView();

	/**
	 * @return the bitmap holding the MIDP screen
	 */
	public Bitmap getScreenBitmap();

	/**
	 * The view that takes key, touch and sensor listeners; the same view.
	 */
	public default View getHostView()
	{
		// An implementation that overrides only getView draws and takes input on the same view.
		return getView();
	}
}
