/*
 * Declares the calls the platform forwards: show and pause, repaint, pointer press and release
 * coordinates, and key press, release and repeat codes.
 */
package unnamed;

/**
 * Platform events for the current Displayable.
 */
public interface DisplayEventListener
{
	public void show();

	public void pause();

	public void repaint();

	public void pointerPressed(int x, int y);

	public void pointerReleased(int x, int y);

	public void keyPressed(int keyCode);

	public void keyReleased(int keyCode);

	public void keyRepeated(int keyCode);

	public Displayable getCurrent();

	public void setListener(MenuEntry menu);
}
