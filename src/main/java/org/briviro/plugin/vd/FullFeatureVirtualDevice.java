/*
 * Adds two toggles on top of the property-driven device: an accelerometer sensor (feature code
 * -15) and sound mute (-16). It also builds sensor, mute and open-link screen buttons.
 * loadProperties reads the sensor and mute keys before delegating to the parent. It then adds
 * option menu entries and builds four direction pseudo-buttons from the first four keyNames.
 * Finally it registers the sensor and gesture listeners. Sensor flags, thresholds and direction
 * buttons are static, so the most recently loaded device sets them for all instances. Any feature
 * code or button name not handled here falls through to the parent.
 */
package org.briviro.plugin.vd;

import android.graphics.Rect;

import java.io.IOException;
import java.util.Properties;

import unnamed.AppRuntime;
import unnamed.OptionsMenu;
import unnamed.VirtualDeviceManager;
import unnamed.SensorListener;
import unnamed.GestureType;
import unnamed.AccelerometerListener;
import unnamed.NoOpHandler;
import unnamed.KeypadToggleItem;
import unnamed.SensorToggleItem;
import unnamed.SensorButton;
import unnamed.MuteButton;
import unnamed.OpenLinkButton;
import unnamed.NullButton;
import unnamed.ScreenButton;

public class FullFeatureVirtualDevice extends WTKPropVirtualDevice {
	/**
	 * Per instance, unlike the static sensor state; set by the mute.enable property or the -16
	 * toggle.
	 */
	private boolean muted=false;

	public static boolean isMuted(FullFeatureVirtualDevice device) {
		return device.muted;
	}

	private static boolean sensorEnabled = false, sensorAutoRecover = false;
	/**
	 * The single listener that the -15 toggle adds to and removes from VirtualDeviceManager.
	 */
	private static final SensorListener sensorListener = new AccelerometerListener();

	/**
	 * Added as a gesture listener on every loadProperties call.
	 */
	private static final GestureType sensorObserver = new NoOpHandler();

	/**
	 * Defaults are 2 and 3 unless sensor.threshold.horizon or sensor.threshold.vertical overrides
	 * them.
	 */
	private static int sensorHorizonThreshold = 2, sensorVerticalThreshold = 3;
	/**
	 * Null until loadProperties builds them.
	 */
	private static NullButton sensorUp, sensorDown, sensorLeft, sensorRight;
	public static NullButton getSensorRight(){
		return sensorRight;
	}
	public static NullButton getSensorDown(){
		return sensorDown;
	}
	public static NullButton getSensorUp(){
		return sensorUp;
	}
	/**
	 * Hides the static method of the same name in ScreenButtonVirtualDevice. A call through this
	 * class returns the sensor flag, not the parent's buttonsEnabled.
	 */
	public static boolean isButtonsEnabled() {
		return sensorEnabled;
	}
	public static int getSensorHorizonThreshold(){
		return sensorHorizonThreshold;
	}
	public static int getSensorVerticalThreshold(){
		return sensorVerticalThreshold;
	}
	public static NullButton getSensorLeft() {
		return sensorLeft;
	}

	
	@Override
	public final void enableFeature(int code) {
		if (code == -15) { // Start sensor
			sensorEnabled = true;
			VirtualDeviceManager.registerSensorListener(sensorListener);
		}else if (code == -16) { // Mute sound
			muted = true;
			AppRuntime.instance.mute();
		} else {
			// Other codes, such as -14 for button visibility, are handled by WTKPropVirtualDevice.
			super.enableFeature(code);
		}
	}

	@Override
	public final void disableFeature(int code) {
		if (code == -15) { // Stop sensor
			sensorEnabled = false;
			// The listener is unregistered first and then recalibrated.
			VirtualDeviceManager.unregisterSensorListener(sensorListener);
			sensorListener.calibrate();
		} else if (code == -16) { // Unmute sound
			muted = false;
			AppRuntime.instance.unmute();
		} else {
			super.disableFeature(code);
		}
	}

	@Override
	public final boolean isFeatureEnabled(int code) {
		if (code == -15) {
			return sensorEnabled;
		}
		if (code == -16) {
			return muted;
		}
		return super.isFeatureEnabled(code);
	}



	@Override
	public final ScreenButton createButton(String name, Rect bounds, int keyCode, String param) {
		ScreenButton btn = null;
		// Special names at indices 1, 2 and 8 map to the sensor, mute and open-link buttons; only
		// the open-link button keeps param. Every other name goes to the parent, which may return
		// null.
		if (name.equals(specialButtonNames[1])) {
			btn = new SensorButton(this);
			btn.name = name;
			btn.bounds = bounds;
			btn.keyCode = keyCode;
		}else if (name.equals(specialButtonNames[2])) {
			btn = new MuteButton(this);
			btn.name = name;
			btn.bounds = bounds;
			btn.keyCode = keyCode;
		}else if (name.equals(specialButtonNames[8])) {
			btn = new OpenLinkButton(this);
			btn.name = name;
			btn.bounds = bounds;
			btn.keyCode = keyCode;
			btn.param = param;
		}else{
			btn=super.createButton(name, bounds, keyCode, param);		
		}
		return btn;
	}

	@Override
	public void loadProperties(Properties properties) throws IOException {
		// Each key is optional, and a missing key keeps the current value. For the static fields
		// that value may come from an earlier device. A non-numeric threshold throws
		// NumberFormatException out of this method.
		if (properties.containsKey("sensor.enable")) {
			sensorEnabled = Boolean.parseBoolean(properties
					.getProperty("sensor.enable"));
		}
		
		if (properties.containsKey("mute.enable")) {
			muted = Boolean.parseBoolean(properties.
					getProperty("mute.enable"));
		}
		if (properties.containsKey("sensor.autorecover")) {
			sensorAutoRecover = Boolean.parseBoolean(properties
					.getProperty("sensor.autorecover"));
		}

		if (properties.containsKey("sensor.threshold.horizon")) {
			sensorHorizonThreshold = Integer.parseInt(properties
					.getProperty("sensor.threshold.horizon"));
		}

		if (properties.containsKey("sensor.threshold.vertical")) {
			sensorVerticalThreshold = Integer.parseInt(properties
					.getProperty("sensor.threshold.vertical"));
		}

		super.loadProperties(properties);
		
		// defaultMenuItem is inherited and added after the two toggle items.
		OptionsMenu.addEntry(new KeypadToggleItem(this));
		OptionsMenu.addEntry(new SensorToggleItem(this));
		OptionsMenu.addEntry(defaultMenuItem);

		// Direction buttons get only a name and a key code from keyNames[0..3]; they are not
		// registered for touch or draw.
		sensorUp = new NullButton(this);
		sensorUp.name = "SENSOR UP";
		sensorUp.keyCode = AppRuntime.instance.getKeyCode(keyNames[0]);
		
		sensorDown = new NullButton(this);
		sensorDown.name = "SENSOR DOWN";
		sensorDown.keyCode = AppRuntime.instance.getKeyCode(keyNames[1]);

		sensorLeft = new NullButton(this);
		sensorLeft.name = "SENSOR LEFT";
		sensorLeft.keyCode = AppRuntime.instance.getKeyCode(keyNames[2]);

		sensorRight = new NullButton(this);
		sensorRight.name = "SENSOR RIGHT";
		sensorRight.keyCode = AppRuntime.instance.getKeyCode(keyNames[3]);
		if (sensorEnabled) {
			// Registers directly rather than through enableFeature, because sensorEnabled is
			// already set.
			VirtualDeviceManager.registerSensorListener(sensorListener);
		}
		if (muted) {
			// Goes through enableFeature so AppRuntime is muted too; muted is already true.
			enableFeature(-16);
		}
		VirtualDeviceManager.addGestureListener(sensorObserver);

		System.gc();
	}

	@Override
	public final void onDestroy() {
		// The sensor listener is unregistered before the parent's teardown runs.
		if (sensorEnabled) {
			disableFeature(-15);
		}
		super.onDestroy();
	}

}
