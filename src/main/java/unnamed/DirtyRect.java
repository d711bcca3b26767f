package unnamed;

/**
 * The region of the view to redraw; BriviroView copies it into an Android Rect.
 */
public final class DirtyRect
{
	/**
	 * Copied field by field into an Android Rect, so the edges follow its conventions.
	 */
	public int left, top, right, bottom;
}
