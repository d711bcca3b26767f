package unnamed;

import android.media.AudioManager;

import org.briviro.plugin.device.MIDPDevice;

/**
 * The running runtime's objects, set by the activity when it starts: the device profile (also the
 * display and the sink of on-screen keypad keys) and this object, which answers the virtual
 * devices' questions about key names, key repeat and sound.
 */
public class AppRuntime {
	/**
	 * All four fields are set in the activity's onCreate and are null before that.
	 */
	public static AppRuntime instance;
	public static MIDPDevice device;
	public static MidpDisplay display;
	public static MIDPDevice keyHandler;

	/**
	 * The MIDP key code of a key name used in the device files (DefaultVirtualDevice.keyNames,
	 * specialButtonNames and NUM_0..NUM_9); 0xffff for a name that is not a key.
	 */
	public int getKeyCode(final String name) {
		// The length check excludes "NUM_10". "NUM_7" gives the character '7' (55).
		if (name.startsWith("NUM_") && name.length() == 5
				&& Character.isDigit(name.charAt(4))) {
			return name.charAt(4);
		}
		if (name.equals("UP")) return -1;
		if (name.equals("DOWN")) return -2;
		if (name.equals("LEFT")) return -3;
		if (name.equals("RIGHT")) return -4;
		if (name.equals("SELECT")) return -5;
		if (name.equals("SOFT1")) return -6;
		if (name.equals("SOFT2")) return -7;
		if (name.equals("STAR")) return '*';
		if (name.equals("POUND")) return '#';
		// the special buttons act themselves: the toggles carry their feature code, menu and link
		// send no key
		if (name.equals("SENSOR")) return -15;
		if (name.equals("MUTE")) return -16;
		// 0 means a known name with no key. 0xffff means an unknown name, so callers can tell them
		// apart.
		if (name.equals("MENU") || name.equals("LINK")) return 0;
		return 0xffff;
	}

	/**
	 * No device here has an optional touch listener.
	 */
	public boolean isOptionalListenerEnabled() {
		return false;
	}

	/**
	 * Held on-screen buttons repeat their key when the device profile has repeat events.
	 */
	public boolean isRepeatEnabled() {
		// device must be set first, otherwise this throws.
		return device.hasRepeatEvents();
	}

	public int getRepeatInterval() {
		return 500;
	}

	public void mute() {
		AppRuntime2.getInstance().getEnvironment().getAudioManager()
				.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
	}

	public void unmute() {
		AppRuntime2.getInstance().getEnvironment().getAudioManager()
				.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
	}
}
