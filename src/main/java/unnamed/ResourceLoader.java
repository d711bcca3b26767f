package unnamed;

import org.briviro.core.BriviroActivity;

/**
 * The running activity, as the virtual devices and the SMS service see it; the same object as
 * AppRuntime2.
 */
public class ResourceLoader {

	/**
	 * The running activity; set when it is created and cleared when it is destroyed.
	 */
	public BriviroActivity host;

	/**
	 * The last listener given to AppRuntime2.addSmsListener.
	 */
	SmsListener smsListener;

	/**
	 * Every call goes to the AppRuntime2 instance, so host and smsListener are shared with it.
	 */
	public static ResourceLoader getInstance() {
		return AppRuntime2.getInstance();
	}

	/**
	 * Null before the activity is created and after it is destroyed.
	 */
	public static BriviroActivity getActivity() {
		return getInstance().host;
	}

	public SmsListener getSmsListener() {
		return smsListener;
	}

	/**
	 * These three accessors all return the same activity.
	 */
	public BriviroActivity getApplive() {
		return host;
	}

	public BriviroActivity getMenuController() {
		return host;
	}

	public BriviroActivity getBrowser() {
		return host;
	}
}
