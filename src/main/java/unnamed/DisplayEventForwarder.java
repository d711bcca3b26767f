/*
 * Routes display events to whatever Displayable is current in DisplayManager. Show, pause and
 * repaint act only when the current screen is a canvas or game canvas. Pointer and key events cast
 * the current screen to BaseCanvas without checking it, and any exception they raise, including a
 * failed cast or no current screen, is discarded. Repaints go through DisplayManager.instance so
 * they are serialized there.
 */
package unnamed;

public final class DisplayEventForwarder implements DisplayEventListener {

	DisplayManager mgr;

	DisplayEventForwarder(final DisplayManager mgr) {
		this.mgr = mgr;
	}
	
	/**
	 * True only for the two canvas types, which are the types the casts below expect.
	 */
	private static boolean hasCurrent() {
		return DisplayManager.current != null && (DisplayManager.current.type == Displayable.CANVAS || DisplayManager.current.type == Displayable.GAMECANVAS);
	}

	@Override
	public final void show() {
		try {
			if (hasCurrent()) {
				DisplayManager.current.onShow();
			}
		} catch (Exception e) { }
	}
	@Override
	public final void pause() {
		try {
			if (hasCurrent()) {
				DisplayManager.current.onPause();
			}
		} catch (Exception e) { }
	}
	@Override
	public final void repaint() {
		if (hasCurrent()) {
			// Routed through the manager's synchronized repaint, which also skips the call if the
			// screen is no longer current.
			DisplayManager.instance.repaintCurrent((BaseCanvas) DisplayManager.current);
		}
	}
	@Override
	public final void pointerPressed(final int x, final int y) {
		try {
			((BaseCanvas) DisplayManager.current).pointerPressed(x, y);
		} catch (Exception e) { }
	}
	@Override
	public final void pointerReleased(final int x, final int y) {
		try {
			((BaseCanvas) DisplayManager.current).pointerReleased(x, y);
		} catch (Exception e) { }
	}
	@Override
	public final void keyPressed(final int keyCode) {
		try {
			((BaseCanvas) DisplayManager.current).keyPressed(keyCode);
		} catch (Exception e) { }
	}
	@Override
	public final void keyReleased(final int keyCode) {
		try {
			((BaseCanvas) DisplayManager.current).keyReleased(keyCode);
		} catch (Exception e) { }
	}
	@Override
	public final void keyRepeated(final int keyCode) {
		try {
			((BaseCanvas) DisplayManager.current).keyRepeated(keyCode);
		} catch (Exception e) { }
	}
	
	@Override
	public final Displayable getCurrent() {
		return DisplayManager.current;
	}
	/**
	 * Menu listeners are accepted and ignored.
	 */
	@Override
	public final void setListener(final MenuEntry menu) { }
	
}
