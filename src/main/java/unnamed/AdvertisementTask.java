package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/**
 * An timer task that run every a period of time to display the advertisements.
 */
public abstract class AdvertisementTask extends TimerTask
{
	/*-----------------------------------------------------------
	 *		Constants
	 *-----------------------------------------------------------
	 */
	private static final String LOG_TAG = "Advertisement";

	/*-----------------------------------------------------------
	 *		Configurations.
	 *-----------------------------------------------------------
	 */
	private static final Timer timer = new Timer();
	/**
	 * Both values are held in int fields with no unit conversion here; no method in this class
	 * reads them.
	 */
	private int duration = 20000;
	private int interval = 60;
	private boolean enabled = false;
	private boolean loaded = false;
}
