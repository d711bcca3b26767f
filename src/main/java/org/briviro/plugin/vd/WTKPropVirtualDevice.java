/*
 * Configures a device from WTK-style properties: orientation, screen position, scaling, background
 * images and auto-fire. It then adds input listeners, an optional key-repeat thread and the
 * on-screen buttons. loadProperties logs and swallows errors in its first block, calls initScreen,
 * applies scaling and registers listeners. It ends with loadButtons. loadButtons reads
 * "button.<name>" entries of the form "x,y,width,height" for ten numeric keys, each keyNames entry
 * and each specialButtonNames entry. Special buttons are built through createButton, which
 * subclasses override and chain back to. Feature code -14 toggles button visibility, and other
 * codes go to the parent.
 */
package org.briviro.plugin.vd;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import java.io.IOException;
import java.util.Properties;

import unnamed.AppRuntime;
import unnamed.ResourceLoader;
import unnamed.VirtualDeviceManager;
import unnamed.TouchEventListener;
import unnamed.ButtonRepeater;
import unnamed.BackgroundLayer;
import unnamed.ReleaseTouchHandler;
import unnamed.BackMenuButton;
import unnamed.MenuButtonBase;
import unnamed.ScreenButton;
import unnamed.VirtualDevice;
import unnamed.ResourceIds;

public class WTKPropVirtualDevice extends ScreenButtonVirtualDevice implements
		VirtualDevice {
	/**
	 * Loaded from default_image; stays null if the key is absent or loading fails.
	 */
	public Bitmap defaultImage;
	/**
	 * The controller button pressed image.
	 */
	public Bitmap pressedImage;
	/**
	 * Toggled by feature code -14.
	 */
	public boolean buttonsVisible = true;
	/**
	 * Static, so every device shares one repeater thread; loadProperties replaces it once it has
	 * terminated.
	 */
	public static ButtonRepeater workerThread = new ButtonRepeater();

	private void loadButtons(final Properties properties) {
		// baseListener is static, so the same instance is added on every load.
		VirtualDeviceManager.addTouchListener(baseListener);
		if(AppRuntime.instance.isOptionalListenerEnabled()){
			VirtualDeviceManager.addListener(optionalListener);
		}
		// Builds ten buttons named NUM_0 to NUM_9. For example, button.5 = "10, 20, 30, 40" gives
		// Rect(10, 20, 40, 60). A value without exactly four parts throws IllegalArgumentException
		// naming the key. Because loadButtons runs outside any try block, these errors leave
		// loadProperties.
		for (int i = 0; i < 10; i++) {
			MenuButtonBase button = new MenuButtonBase(this);
			button.name = "NUM_" + i;
			if (properties.containsKey("button." + i)) {
				final String[] vector = properties.getProperty("button." + i)
						.split(",");

				if (vector.length != 4) {
					throw new IllegalArgumentException("button." + i);
				}

				int x = Integer.parseInt(vector[0].trim());
				int y = Integer.parseInt(vector[1].trim());
				int width = Integer.parseInt(vector[2].trim());
				int height = Integer.parseInt(vector[3].trim());
				button.bounds = new Rect(x, y, x + width, y
						+ height);
			}
				// The key code is looked up even when no bounds were given. A numeric button is
				// registered only if it has bounds; its key code is not checked.
				button.keyCode = AppRuntime.instance.getKeyCode(button.name);
			if (button.bounds != null) {
				registerButton(button);
			}
		}

		for (int i = 0; i < keyNames.length; i++) {
			MenuButtonBase button = new MenuButtonBase(this);
			button.name = keyNames[i];
			if (properties.containsKey("button." + keyNames[i])) {
				final String[] vector = properties
						.getProperty("button." + keyNames[i])
						.split(",");

				if (vector.length != 4) {
					throw new IllegalArgumentException("button." + keyNames[i]);
				}

				int x = Integer.parseInt(vector[0].trim());
				int y = Integer.parseInt(vector[1].trim());
				int width = Integer.parseInt(vector[2].trim());
				int height = Integer.parseInt(vector[3].trim());

				button.bounds = new Rect(x, y, x + width, y
						+ height);
			}

				button.keyCode = AppRuntime.instance.getKeyCode(button.name);
			// Named keys also need a key code other than 0xffff to be registered.
			if (button.bounds != null && button.keyCode != 0xffff) {
				registerButton(button);
			}
		}

		for (int i = 0; i < specialButtonNames.length; i++) {
			// Starting at 0xffff means a special name with no button.<name> entry is never
			// created.
			int keyCode = 0xffff;
			Rect rect = null;
			String param = null;

			if (properties.containsKey("button." + specialButtonNames[i])) {
				final String[] vector = properties.getProperty(
						"button." + specialButtonNames[i]).split(",");

				if (vector.length != 4) {
					throw new IllegalArgumentException("button." + specialButtonNames[i]);
				}

				int x = Integer.parseInt(vector[0].trim());
				int y = Integer.parseInt(vector[1].trim());
				int width = Integer.parseInt(vector[2].trim());
				int height = Integer.parseInt(vector[3].trim());
				rect = new Rect(x, y, x + width, y + height);
				keyCode = AppRuntime.instance.getKeyCode(
						specialButtonNames[i]);
				// Optional companion key; param stays null when it is absent.
				param = properties.getProperty("button." + specialButtonNames[i] + ".param");
			}

			if (keyCode != 0xffff && rect != null) {
				ScreenButton button = createButton(specialButtonNames[i],
						rect, keyCode, param);
				// createButton returns null for names that no class in the chain handles.
				if (button != null)
					registerButton(button);
			}
		}
	}

	@Override
	public void enableFeature(int code) {
		if (code == -14) { // Show controller buttons
			buttonsVisible = true;
		} else {
			super.enableFeature(code);
		}
	}

	@Override
	public void disableFeature(int code) {
		if (code == -14) { // Hide controller buttons
			buttonsVisible = false;
		} else {
			super.disableFeature(code);
		}
	}

	@Override
	public boolean isFeatureEnabled(int code) {
		if (code == -14) {
			return buttonsVisible;
		}
		return super.isFeatureEnabled(code);
	}

	public ScreenButton createButton(final String name, final Rect bounds,
			final int keyCode, String param) {
		ScreenButton btn = null;

		// Only specialButtonNames[0] is handled at this level.
		if (name.equals(specialButtonNames[0])) {
			btn = new BackMenuButton(this);
			btn.name = name;
			btn.bounds = bounds;
			btn.keyCode = keyCode;
		}

		return btn;
	}

	@Override
	public void loadProperties(Properties paramProperties) throws IOException {
		// An exception here skips the remaining keys of this block, but loading continues with
		// initScreen.
		try {
			if (paramProperties.containsKey("screen.orientation")) {
				String orientation = paramProperties
						.getProperty("screen.orientation");
				// The accepted values are landscape, portrait and auto. Any other value is logged,
				// and the previous static orientation is still requested.
				if (orientation.equals("landscape")) {
					// orientation is static, so this write changes the value for every device.
					this.orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				} else {
					if (orientation.equals("portrait"))
						this.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					else if (orientation.equals("auto"))
						this.orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
					else {
						Log.w("VirtualDevice", "Unknown orientation ["
								+ orientation + "].");
					}
				}
				ResourceLoader.getInstance().getApplive().getActivity()
						.setRequestedOrientation(this.orientation);
			}
			if (paramProperties.containsKey("screen.x")) {
				screenX = Integer.parseInt(paramProperties.getProperty("screen.x"));
			}
			if (paramProperties.containsKey("screen.y")) {
				screenY = Integer.parseInt(paramProperties.getProperty("screen.y"));
			}
			// A missing image is logged, not fatal.
			if (paramProperties.containsKey("default_image")) {
				String imgName = paramProperties.getProperty("default_image");
				try {
					defaultImage = ResourceIds.loadBitmap(imgName);
				} catch (Exception e) {
					Log.w("VirtualDevice", "Device default_image " + imgName
							+ " not found. " + e.getMessage());
				}
			}
			if (paramProperties.containsKey("pressed_buttons_image")) {
				String imgName = paramProperties
						.getProperty("pressed_buttons_image");
				try {
					pressedImage = ResourceIds.loadBitmap(imgName);
				} catch (Exception e) {
					Log.w("VirtualDevice", "Device pressed_buttons_image "
							+ imgName + " not found. " + e.getMessage());
				}
			}
			if (paramProperties.containsKey("auto_fire")) {
				autoFire = Boolean.parseBoolean(paramProperties
						.getProperty("auto_fire"));
			}
		} catch (Exception e) {
			Log.w("VirtualDevice",
					"VirtualDevice property exception. " + e.getMessage());
		}
		initScreen();

		try {
			// Defaults come from the current scale size, and each dimension can be overridden
			// alone. A malformed number skips setScaledSize entirely.
			int width = scaleWidth;
			int height = scaleHeight;
			if (paramProperties.containsKey("screen.scale.width")) {
				width = Integer.parseInt(paramProperties
						.getProperty("screen.scale.width"));
			}
			if (paramProperties.containsKey("screen.scale.height")) {
				height = Integer.parseInt(paramProperties
						.getProperty("screen.scale.height"));
			}
			if (paramProperties.containsKey("screen.scale.smooth"))
				smoothScale = Boolean.parseBoolean(paramProperties.getProperty("screen.scale.smooth"));
			setScaledSize(width, height);
		} catch (NumberFormatException e) {
			Log.w("VirtualDevice", "Device property NumberFormatException."
					+ e.getMessage());

		}
		Configuration configuration = ResourceLoader.getInstance().getApplive()
				.getActivity().getResources().getConfiguration();

		// The order is: default listener, the trackball listener on trackball devices only, the
		// fallback listener, then the background draw layer.
		VirtualDeviceManager.addListener(defaultListener);

		if (configuration.navigation == Configuration.NAVIGATION_TRACKBALL) {
			VirtualDeviceManager.addListener(trackballListener);
		}
		VirtualDeviceManager.addListener(fallbackListener);

		VirtualDeviceManager.addDrawListener(new BackgroundLayer(this));

		if (AppRuntime.instance.isRepeatEnabled()) {
			// A repeater ended by an earlier device's onDestroy is replaced; each is started once.
			if (workerThread.getState() == Thread.State.TERMINATED)
				workerThread = new ButtonRepeater();
			// The interval is set before the thread is started.
			workerThread.setIntervalMs(AppRuntime.instance.getRepeatInterval());
			// start() is called only on a NEW thread, because starting a thread twice throws
			// IllegalThreadStateException.
			if (workerThread.getState() == Thread.State.NEW)
				workerThread.start();
		}

		// Instantiate keypad buttons
		loadButtons(paramProperties);

		System.gc();
	}

	/**
	 * One shared touch listener, added by every device's loadButtons.
	 */
	private static final TouchEventListener baseListener = new ReleaseTouchHandler();
	/**
	 * Defaults to portrait until a screen.orientation property changes it.
	 */
	public static int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; 
}
