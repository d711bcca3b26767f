/*
 * Base for on-screen-button devices: registerButton adds a button as both touch and draw listener.
 * A static buttonsEnabled flag is set by every constructor and cleared by onDestroy, so it tracks
 * the latest device.
 */
package org.briviro.plugin.vd;

import unnamed.VirtualDeviceManager;
import unnamed.ScreenButton;

public abstract class ScreenButtonVirtualDevice extends DefaultVirtualDevice {
	public boolean autoFire = false;

	public static final void registerButton(final ScreenButton button) {
		VirtualDeviceManager.addTouchListener(button);
		VirtualDeviceManager.addDrawListener(button);
	}

	private static boolean buttonsEnabled = true;

	/**
	 * A new device turns them on again.
	 */
	public ScreenButtonVirtualDevice() {
		buttonsEnabled = true;
	}

	public static boolean isButtonsEnabled() {
		return buttonsEnabled;
	}

	public void onDestroy() {
		buttonsEnabled = false;
		super.onDestroy();
	}

}
