package unnamed;

/**
 * The runtime's access to a MIDlet: start it, hand it the display events, stop it.
 */
public abstract class ApplicationBase {

	/**
	 * The owner argument is not stored by this class.
	 */
	protected ApplicationBase(final MIDlet owner) {
	}

	public abstract void onStartApp();

	public abstract void setDispatcher(DisplayEventListener dispatcher);

	public abstract void onVisibilityChanged(boolean visible);

}
