package org.briviro.plugin.vd;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Display;

import java.io.IOException;
import java.util.Properties;

import unnamed.AppRuntime;
import unnamed.DeviceScreenLayer;
import unnamed.KeyEventHandler;
import unnamed.KeyHandler;
import unnamed.MenuCommand;
import unnamed.ResourceLoader;
import unnamed.SmoothScaleCommand;
import unnamed.TouchEventHandler;
import unnamed.TouchEventListener;
import unnamed.TrackballEventHandler;
import unnamed.TrackballListener;
import unnamed.VirtualDevice;
import unnamed.VirtualDeviceManager;

/**
 * The device used when no device file matches the display: the game screen fitted into the view,
 * hardware keys and touches on the game screen. Its subclasses add the on-screen keypad and more.
 */
public class DefaultVirtualDevice implements VirtualDevice {
	/**
	 * Names of the keys in the device files and AppRuntime.getKeyCode; [0..3] are up, down, left,
	 * right.
	 */
	public String[] keyNames = { "UP", "DOWN", "LEFT", "RIGHT", "SELECT",
			"SOFT1", "SOFT2", "STAR", "POUND" };
	/**
	 * [0] menu button, [1] sensor toggle, [2] mute toggle, [8] link button; [3..7] are not used.
	 */
	public String[] specialButtonNames = { "MENU", "SENSOR", "MUTE", null,
			null, null, null, null, "LINK" };

	/**
	 * Place of the game screen in the view and its scaled size.
	 */
	public int screenX, screenY, scaleWidth, scaleHeight;
	/**
	 * setScaledSize copies this into scaleFilterEnabled. enableFeature and disableFeature set both
	 * fields.
	 */
	public boolean smoothScale = false;

	/**
	 * The current device's screen transform, set by setScaledSize: DeviceScreenLayer draws the
	 * screen bitmap translated by the offset into screenDestRect, TouchEventHandler maps touches
	 * inside screenRect (view coordinates) back to screen coordinates.
	 */
	public static int screenOffsetX, screenOffsetY;
	public static float screenScaleX = 1.0f, screenScaleY = 1.0f;
	public static Rect screenDestRect = new Rect();
	public static Rect screenRect = new Rect();
	public static boolean scaleFilterEnabled = false;

	/**
	 * Bitmap filtering gives smooth scaling when the screen bitmap is drawn at another size.
	 */
	private static final Paint scalePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * Hardware keys held down, indexed by the absolute MIDP key code.
	 */
	private static final boolean[] keyStates = new boolean[256];

	public KeyHandler defaultListener = new KeyEventHandler();
	public TrackballListener trackballListener = new TrackballEventHandler();
	/**
	 * Touches no button took: asked last, it passes those on the game screen to the game.
	 */
	public TouchEventListener fallbackListener = new TouchEventHandler();
	public TouchEventListener optionalListener = null;
	public MenuCommand defaultMenuItem = new SmoothScaleCommand(this);

	public static Bitmap getScreenBitmap() {
		return AppRuntime.display.getView().getScreenBitmap();
	}

	public static Paint getScalePaint() {
		return scalePaint;
	}

	public static boolean[] getKeyStates() {
		return keyStates;
	}

	public void configure(Properties properties) throws IOException {
		loadProperties(properties);
		// Draw listeners paint in order: the game screen goes over the keypad skin.
		VirtualDeviceManager.addDrawListener(new DeviceScreenLayer());
	}

	public void loadProperties(Properties properties) throws IOException {
		// initScreen works out scaleWidth and scaleHeight, which setScaledSize then applies.
		initScreen();
		setScaledSize(scaleWidth, scaleHeight);
		// Order matters: fallbackListener is added last so that it is asked last.
		VirtualDeviceManager.addListener(defaultListener);
		VirtualDeviceManager.addListener(fallbackListener);
	}

	public void onDestroy() {
	}

	/**
	 * The default scaled size: the game screen, placed at screenX, screenY, as large as fits the
	 * view with its proportions kept.
	 */
	public void initScreen() {
		Display display = ResourceLoader.getActivity().getWindowManager()
				.getDefaultDisplay();
		int width = AppRuntime.display.getWidth();
		int height = AppRuntime.display.getHeight();
		// Float division, then truncation to int. A 480x800 display with a 240x320 screen at 0,0
		// gives min(2.0, 2.5) = 2, which is 480x640.
		float scale = Math.min((float) (display.getWidth() - screenX) / width,
				(float) (display.getHeight() - screenY) / height);
		scaleWidth = (int) (width * scale);
		scaleHeight = (int) (height * scale);
	}

	public void setScaledSize(int width, int height) {
		scaleWidth = width;
		scaleHeight = height;
		screenOffsetX = screenX;
		screenOffsetY = screenY;
		// The scale is relative to the MIDP screen: 480 / 240 = 2.0.
		screenScaleX = (float) width / AppRuntime.display.getWidth();
		screenScaleY = (float) height / AppRuntime.display.getHeight();
		// The destination starts at 0,0 because the offset is applied as a translation. screenRect
		// is in view coordinates.
		screenDestRect = new Rect(0, 0, width, height);
		screenRect = new Rect(screenX, screenY, screenX + width, screenY + height);
		scaleFilterEnabled = smoothScale;
	}

	/**
	 * Feature -13: smooth (filtered) scaling of the game screen.
	 */
	public void enableFeature(int code) {
		// -13 is the only feature code handled; the others are ignored. Setting both fields takes
		// effect without calling setScaledSize again.
		if (code == -13) {
			smoothScale = true;
			scaleFilterEnabled = true;
		}
	}

	public void disableFeature(int code) {
		if (code == -13) {
			smoothScale = false;
			scaleFilterEnabled = false;
		}
	}

	public boolean isFeatureEnabled(int code) {
		if (code == -13) {
			return smoothScale;
		}
		return false;
	}
}
