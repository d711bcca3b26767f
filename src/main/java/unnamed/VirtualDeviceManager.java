package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/**
 * Dispatches key, touch, trackball, gesture, draw and sensor events from the host view to
 * registered handlers.
 */
public final class VirtualDeviceManager implements View.OnKeyListener, View.OnTouchListener
{
	public static final String LOG_TAG = "VDManager";

	/**
	 * Default virtual device's class name.
	 */
	public static String defaultDeviceName = "DefaultVirtualDevice";

	/**
	 * Virtual device instance
	 */
	public static VirtualDevice device;

	/*-----------------------------------------------------------
	 *		Lists of handlers and listeners
	 *-----------------------------------------------------------
	 */
	private static final VirtualDeviceManager instance = new VirtualDeviceManager();

	/**
	 * Key, touch, trackball and gesture handlers are inserted at index 0, so the latest registered
	 * is asked first.
	 */
	private static final ArrayList keyListeners = new ArrayList();
	private static final ArrayList touchListeners = new ArrayList();
	private static final ArrayList trackballListeners = new ArrayList();
	static final ArrayList gestureListeners = new ArrayList();

	/**
	 * Draw handlers are appended, so they draw in registration order, later ones on top.
	 */
	private static final ArrayList drawListeners = new ArrayList();

	private View screenView;
	private GestureDetector gestureDetector;
	private GestureListener gestureListener;
	private SensorManager sensorManager;

	/**
	 * Draw content.
	 */
	public static void draw(Canvas screen, Rect clipRect)
	{
		// Nothing is drawn until a device has been created by init.
		if (drawListeners.isEmpty())
			return;

		if (device == null)
			return;

		Iterator iterator = drawListeners.iterator();
		while (iterator.hasNext()) {
			DrawListener listener = (DrawListener) iterator.next();
			listener.draw(screen, clipRect);
		}
	}

	/**
	 * Register a key event handel into the manager.
	 * @param listener - The key event handler to register.
	 */
	public static final void addKeyListener(KeyHandler listener)
	{
		keyListeners.add(0, listener);
	}

	/**
	 * Register an event handler into the list(s) of the type(s) it implements: key, trackball or
	 * touch.
	 * @param listener - The event handler to register; null registers nothing.
	 */
	public static final void addListener(Object listener)
	{
		if (listener instanceof KeyHandler)
			addKeyListener((KeyHandler) listener);
		if (listener instanceof TrackballListener)
			addTrackballListener((TrackballListener) listener);
		if (listener instanceof TouchEventListener)
			addTouchListener((TouchEventListener) listener);
	}

	/**
	 * Register a draw event handel into the manager.
	 * @param listener - The draw event handler to register.
	 */
	public static final void addDrawListener(DrawListener listener)
	{
		drawListeners.add(listener);
	}

	/**
	 * Register a touch event handel into the manager.
	 * @param listener - The touch event handler to register.
	 */
	public static final void addTouchListener(TouchEventListener listener)
	{
		touchListeners.add(0, listener);
	}

	/**
	 * Register a accelerometer handel into the manager.
	 * @param listener - The accelerometer event handler to register.
	 */
	public static final void registerSensorListener(SensorListener listener)
	{
		// Works once init has begun (devices register during configure); before that sensorManager
		// is null.
		SensorManager manager = instance.sensorManager;
		Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		manager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	/**
	 * Register a gesture handel into the manager.
	 * @param listener - The gesture event handler to register.
	 */
	public static final void addGestureListener(GestureType listener)
	{
		gestureListeners.add(0, listener);
	}

	/**
	 * Register a trackball handel into the manager.
	 * @param listener - The trackball event handler to register.
	 */
	public static final void addTrackballListener(TrackballListener listener)
	{
		trackballListeners.add(0, listener);
	}

	/**
	 * Unregister a accelerometer handel from the manager.
	 * @param listener - The accelerometer event handler to unregister.
	 */
	public static final void unregisterSensorListener(SensorListener listener)
	{
		SensorManager manager = instance.sensorManager;
		manager.unregisterListener(listener);
	}

	/**
	 * Initialize the virtual device manager.
	 * The device properties are loaded from the raw resource that matches
	 * the screen resolution; the device class is taken from the property
	 * "virtualdevice.class", otherwise @defaultDeviceName is used.
	 * 
	 * @param activity - The activity to initialize with.
	 * @return - VirtualDevice object that activate.
	 */
	public static VirtualDevice init(Activity activity)
	{
		Properties prop = new Properties();
		// Returns 0 when the resolution is unknown or has no resource; then no properties are
		// loaded and the default device class is used.
		int resourceId = (activity != null) ? findResolutionId(activity) : 0;

		if (activity != null) {
			if (resourceId != 0) {
				try {
					InputStream is = activity.getResources().openRawResource(resourceId);
					if (is == null)
						throw new IOException();
					prop.load(is);
					is.close();
				} catch (IOException e) {
					Log.w(LOG_TAG, "The virtual device property file " + activity.getString(resourceId) + " is not valid.");
				}
			}
		} else
			Log.w(LOG_TAG, "Activity is null.");

		// The sensor manager exists before the device is configured, which may register a sensor
		// listener.
		instance.sensorManager = (activity != null) ? (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE) : null;
		try {
			String deviceName;
			// Without a "virtualdevice.class" property the default device name is used; either
			// name is looked up in the same package.
			if ((prop.isEmpty() != true) && (prop.containsKey("virtualdevice.class") == true)) {
				deviceName = prop.getProperty("virtualdevice.class");
				device = (VirtualDevice) Class.forName("org.briviro.plugin.vd." + deviceName).newInstance();
			} else {
				deviceName = defaultDeviceName;
				device = (VirtualDevice) Class.forName("org.briviro.plugin.vd." + deviceName).newInstance();
			}
			// If class loading or configure fails the error is only logged, and device keeps
			// whatever value it had, possibly null.
			device.configure(prop);
		} catch (Resources.NotFoundException e) {
			Log.w(LOG_TAG, e.toString());
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Log.w(LOG_TAG, e.toString());
			e.printStackTrace();
		} catch (InstantiationException e) {
			Log.w(LOG_TAG, e.toString());
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.w(LOG_TAG, e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Log.w(LOG_TAG, e.toString());
			e.printStackTrace();
		}

		// Listeners and the gesture detector are set up only when a host view exists.
		instance.screenView = AppRuntime.display.getView().getHostView();
		if (instance.screenView != null) {
			instance.screenView.setOnKeyListener(instance);
			instance.screenView.setOnTouchListener(instance);
			instance.gestureListener = new GestureListener();
			instance.gestureDetector = new GestureDetector(activity, instance.gestureListener);
		}

		return device;
	}

	/**
	 * Get display information, and find the resolution identifier that best matches.
	 * @param activity
	 * @return - The resolution identifier.
	 */
	private static int findResolutionId(Activity activity)
	{
		// Get the screen resolution.
		Display d = activity.getWindowManager().getDefaultDisplay();
		int px = d.getWidth();
		int py = d.getHeight();
		// orientation-free
		int pn = (px < py) ? px : py;
		int pm = (px > py) ? px : py;

		// Find the identifier
		String resolutionResource = null;

		if (pn == 480 && pm == 854)
			resolutionResource = "device_fwvga";
		else if (pn == 480 && pm == 800)
			resolutionResource = "device_wvga";
		else if (pn == 360 && pm == 640)
			resolutionResource = "device_nhd";
		else if (pn == 320 && pm == 480)
			resolutionResource = "device_hvga";
		else if (pn == 240 && pm == 320)
			resolutionResource = "device_qvga";
		else if (pn == 240 && pm == 400)
			resolutionResource = "device_wqvga";
		else if (pn == 480 && pm == 640)
			resolutionResource = "device_vga";
		else if (pn == 600 && pm == 800)
			resolutionResource = "device_svga";
		else if (pn == 600 && pm == 1024)
			resolutionResource = "device_wsvga";
		else if (pn == 640 && pm == 960)
			resolutionResource = "device_qhd10";
		else if (pn == 540 && pm == 960)
			resolutionResource = "device_qhd9";
		else if (pn == 800 && pm == 1280)
			resolutionResource = "device_wxga";
		else
			Log.w(LOG_TAG, "Unkown screen resolution:" + pn + "x" + pm);

		if (resolutionResource != null) {
			try {
				return ResourceIds.getResourceId(resolutionResource);
			} catch (IOException e) {
				Log.w(LOG_TAG, resolutionResource + " doesn't exist.");
			}
		}

		return 0;
	}

	public static boolean onTrackballEvent(MotionEvent event)
	{
		if (trackballListeners.isEmpty())
			return false;

		if (device == null)
			return false;

		Iterator iterator = trackballListeners.iterator();
		while (iterator.hasNext()) {
			TrackballListener listener = (TrackballListener) iterator.next();
			listener.onTrackballEvent(event);
		}
		// Always returns false, so the event is never reported as consumed even after listeners
		// run.
		return false;
	}

	/**
	 * Clean up.
	 */
	public static final void recycle()
	{
		// Clears every handler list except sensors; sensor listeners must be unregistered
		// separately.
		drawListeners.clear();
		gestureListeners.clear();
		touchListeners.clear();
		trackballListeners.clear();
		keyListeners.clear();

		if (instance.screenView != null) {
			instance.screenView.setOnKeyListener(null);
			instance.screenView.setOnTouchListener(null);
		}
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event)
	{
		if (keyListeners.isEmpty())
			return false;

		if (device == null)
			return false;

		// Stops at the first handler that returns true, so earlier (newer) handlers can consume a
		// key.
		Iterator iterator = keyListeners.iterator();
		while (iterator.hasNext()) {
			KeyHandler listener = (KeyHandler) iterator.next();
			if (listener.handleKeyEvent(event) == true) {
				return true;
			}
		}

		return false;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		// Every touch also goes to the gesture detector made with this listener in init.
		gestureDetector.onTouchEvent(event);

		// Unlike key handling, touches are dispatched even before a device exists.
		if (touchListeners.isEmpty())
			return false;

		Iterator iterator = touchListeners.iterator();
		while (iterator.hasNext()) {
			TouchEventListener listener = (TouchEventListener) iterator.next();
			if (listener.handleTouchEvent(event) == true) {
				return true;
			}
		}

		return false;
	}
}
