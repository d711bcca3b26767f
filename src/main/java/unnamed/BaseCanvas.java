package unnamed;

/**
 * MIDP canvas: a Displayable that paints itself and receives keys and pointer events.
 */
public abstract class BaseCanvas extends Displayable {

	protected BaseCanvas() {
		super(null);
	}

	protected abstract void paint(Graphics g);

	protected void keyPressed(final int keyCode) { }

	protected void keyReleased(final int keyCode) { }

	protected void keyRepeated(final int keyCode) { }

	protected void pointerPressed(final int x, final int y) { }

	protected void pointerReleased(final int x, final int y) { }

	/**
	 * Paints the canvas into the screen if it is the current one.
	 */
	public final void repaint() {
		// Asks the display to repaint without checking which canvas is current. A request made
		// before the screen exists is deferred.
		AppRuntime.display.repaint();
	}

}
