package unnamed;

import android.view.KeyEvent;

/**
 * Key events handler interface.
 */
public interface KeyHandler
{
	/**
	 * Handle a key event.
	 * @param event - key event object.
	 * @return true, if this event was handled.
	 */
	public boolean handleKeyEvent(KeyEvent event);
}
