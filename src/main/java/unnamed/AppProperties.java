package unnamed;

import java.util.Properties;

/**
 * The MIDlet's core object: its game and game thread, and the MIDlet's display, descriptor
 * properties and URL requests.
 */
public class AppProperties {

	private static AppProperties instance;

	private static MIDlet midlet;

	/**
	 * The MIDlet descriptor, read by the activity before the MIDlet is made.
	 */
	public static Properties descriptor = new Properties();

	public Runnable game;

	public Thread gameThread;

	/**
	 * Each new instance replaces the static instance and midlet, so getInstance returns the last
	 * one made.
	 */
	public AppProperties(final MIDlet midlet) {
		AppProperties.midlet = midlet;
		instance = this;
	}

	public static AppProperties getInstance() {
		return instance;
	}

	/**
	 * @return the display of the MIDlet
	 */
	public static DisplayManager getDisplay() {
		return DisplayManager.install(midlet);
	}

	/**
	 * @return the descriptor's value of key, null when it has none
	 */
	public static String getProperty(final String key) {
		return descriptor.getProperty(key);
	}

	/**
	 * Makes d the current Displayable; null changes nothing.
	 */
	public void show(final Displayable d) {
		getDisplay().setCurrent(d);
	}

	/**
	 * Opens url in the browser; the second argument is not used.
	 * @return true when the browser was started
	 */
	public boolean openUrl(final String url, final boolean wait) {
		try {
			// Only ConnectionNotFoundException gives false. Any other exception from the browser
			// propagates to the caller.
			ResourceLoader.getInstance().getBrowser().open(url);
			return true;
		} catch (ConnectionNotFoundException e) {
			return false;
		}
	}
}
