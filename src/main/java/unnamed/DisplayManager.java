package unnamed;

import android.util.Log;

public final class DisplayManager {
	
	public static final int COLOR_BACKGROUND = 0;
	public static final int COLOR_FOREGROUND = 1;
	public static final int COLOR_HIGHLIGHTED_BACKGROUND = 2;
	public static final int COLOR_HIGHLIGHTED_FOREGROUND = 3;
	public static final int COLOR_BORDER = 4;
	public static final int COLOR_HIGHLIGHTED_BORDER = 5;
	
	public static final int LIST_ELEMENT = 1;
	public static final int CHOICE_GROUP_ELEMENT = 2;
	public static final int ALERT = 3;
	
	private static DisplayEventForwarder eventDispatcher = null;
	
	/**
	 * Building the instance runs the constructor, which creates eventDispatcher; install() depends
	 * on this having happened first.
	 */
	static final DisplayManager instance = new DisplayManager();
	
	public static DisplayEventListener getEventListener() {
		return eventDispatcher;
	}
	public static DisplayManager install(final MIDlet owner) {
		owner.listener.setDispatcher(eventDispatcher);
		return instance;
	}
	
	/** The current foreground Displayable. */
	static Displayable current = null;
	
	private boolean repainting;
	
	private DisplayManager() {
		eventDispatcher = new DisplayEventForwarder(this);
	}
	
	public final void setCurrent(Displayable next) {
		Displayable old;

		// Re-setting the same screen or passing null is a no-op, so onShow is not repeated.
		if (next == current || next == null) {
			return;
		}

		// Alerts do not replace current or receive onShow, but the menu is still switched to them
		// below.
		if (next.type != Displayable.ALERT) {
			// Remove the link between "current" and its manager
			old = current;
			if (old != null) {
				boolean hasCurrent;
				if (old.owner == null) {
					hasCurrent = false;
				} else {
					// old was just read from current, so this only depends on old having an owner.
					hasCurrent = (current != null && current == old);
				}

				if (hasCurrent) {
					current.owner = null;
				}
			}

			// Establish a connection between "current" and "this"
			current = next;
			current.owner = this;

			current.onShow();
		}

		AppRuntime.display.setMenu(next);
	}
	
	/**
	 * One paint at a time, whichever thread asks for it: the screen's canvas is not shared
	 * safely.
	 */
	protected final synchronized void repaintCurrent(final BaseCanvas paintable) {	
		// Prevent recursive repainting!
		if (paintable == current && AppRuntime.display != null && !repainting) {
			// Prepare the display's graphics before painting
			Graphics g = AppRuntime.display.getGraphics();

			g.prepare();

			repainting = true;
			try {
				paintable.paint(AppRuntime.display.getGraphics());
			} catch (Exception e) {
				Log.w("Repaint", e);
			}
			// Cleared after the catch, so an exception in paint cannot leave repainting stuck on.
			repainting = false;
			
			AppRuntime.display.resume();
		}
	}
}
