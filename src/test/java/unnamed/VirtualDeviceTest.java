/*
 * Drives the running AppActivity's view with key events, touches, menu choices and sensor events,
 * and checks what reaches a recording canvas made current on DisplayManager. Touches go through
 * the view's touch listener to the virtual device. This is either the keypad the activity builds
 * at start or a device that load swaps in from a properties text, the way
 * VirtualDeviceManager.init would. Pixel checks draw only the device layer, through
 * VirtualDeviceManager.draw, into a bitmap the size of the view. After each test the device is
 * recycled and the options menu cleared, so one test's device and menu entries don't reach the
 * next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import com.belbero.g4dmjhcn.AppActivity;
import com.belbero.g4dmjhcn.AppApplicationTest;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.briviro.core.BriviroView;
import org.briviro.plugin.vd.DefaultVirtualDevice;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/** Keys, touches and the on-screen devices, from the running activity to the current canvas. */
@RunWith(RobolectricTestRunner.class)
@Config(
    qualifiers = "w320dp-h480dp-mdpi") // device_hvga: keypad below the 240x320 screen at x 40
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VirtualDeviceTest {

    /** Stands for the game's canvas: records what reaches it. */
    static class TestCanvas extends BaseCanvas {
        /**
         * A Vector, which is synchronized, because the keypad's repeats arrive while the test
         * thread only sleeps.
         */
        final List<String> events = new Vector<>();

        /**
         * Paints nothing; the tests read only the event log, and pixels come from the device
         * layer.
         */
        @Override
        protected void paint(Graphics g) { }

        /**
         * Each callback logs its kind and argument as text, for example "pressed -1", so a test
         * can compare the whole sequence in order.
         */
        @Override
        protected void keyPressed(int keyCode) { events.add("pressed " + keyCode); }

        @Override
        protected void keyReleased(int keyCode) { events.add("released " + keyCode); }

        @Override
        protected void keyRepeated(int keyCode) { events.add("repeated " + keyCode); }

        @Override
        protected void pointerPressed(int x, int y) { events.add("pointerPressed " + x + "," + y); }

        @Override
        protected void pointerReleased(int x, int y) { events.add("pointerReleased " + x + "," + y); }
    }

    private Activity activity;
    private View view;
    private TestCanvas canvas;

    /**
     * AppRuntime.display is read only after setup has run the activity, and setCurrent sends keys
     * and touches to the recording canvas.
     */
    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        view = AppRuntime.display.getView().getView();
        canvas = new TestCanvas();
        DisplayManager.instance.setCurrent(canvas);
    }

    @After
    public void stop() {
        // Both calls work on classes rather than on the activity, so their state outlives each
        // test unless it is cleared here.
        VirtualDeviceManager.recycle();
        OptionsMenu.clear();
    }

    /** Replaces the device made at start by one of class name configured with these properties, as VirtualDeviceManager.init does. */
    private DefaultVirtualDevice load(String name, String properties) throws Exception {
        // The listener is taken before recycle and set again after configure, so touches keep
        // reaching the same listener once the old device is gone.
        View.OnTouchListener manager = shadowOf(view).getOnTouchListener();
        VirtualDeviceManager.recycle();
        Properties props = new Properties();
        props.load(new StringReader(properties));
        // name must be a simple class name in org.briviro.plugin.vd that has a public no-argument
        // constructor.
        DefaultVirtualDevice device = (DefaultVirtualDevice) Class.forName("org.briviro.plugin.vd." + name).newInstance();
        VirtualDeviceManager.device = device;
        device.configure(props);
        view.setOnTouchListener(manager);
        return device;
    }

    /**
     * Both times are 0 and there is no meta state. At mdpi a dp is a pixel, so x and y are pixels
     * of the 320x480 view.
     */
    private boolean touch(int action, int x, int y) {
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * A down and an up at the same point, with no move in between.
     */
    private void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private Bitmap drawView() {
        // The bitmap is the size of the view, so its pixel coordinates match the ones used for
        // touches.
        Bitmap out = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        VirtualDeviceManager.draw(new Canvas(out), null);
        return out;
    }

    private Menu optionsMenu() {
        Menu menu = new RoboMenu(activity);
        // onPrepareOptionsMenu fills a fresh menu each time, so the titles show the current state,
        // such as Hide or Show keypad.
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static List<String> titles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    private void select(String title) {
        Menu menu = optionsMenu();
        // Items are found by their visible title, which changes as the state toggles.
        activity.onOptionsItemSelected(menu.getItem(titles(menu).indexOf(title)));
    }

    @Test
    public void hardwareKeysReachTheCanvasAsMidpKeyCodes() {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        // A down event with a repeat count of 1 reaches the canvas as keyRepeated rather than as a
        // second press.
        view.dispatchKeyEvent(KeyEvent.changeTimeRepeat(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP), 0, 1));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5));
        // DPAD_UP becomes -1 and digit 5 becomes 53, the character code of '5'.
        assertEquals(Arrays.asList("pressed -1", "repeated -1", "released -1", "pressed 53", "released 53"), canvas.events);
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp-mdpi") // no device file: DefaultVirtualDevice fits the screen to the view
    public void touchOnTheGameScreenReachesTheCanvasInScreenCoordinates() {
        // The 240x320 screen scales by 4/3 to fit the 320-wide view, so the point 160,200 maps
        // back to 160*3/4=120 and 200*3/4=150.
        touch(MotionEvent.ACTION_DOWN, 160, 200);
        touch(MotionEvent.ACTION_UP, 160, 200);
        touch(MotionEvent.ACTION_DOWN, 160, 450); // below the screen, scaled to 320x426
        // The down at y 450 falls outside the 426 scaled rows and logs nothing.
        assertEquals(Arrays.asList("pointerPressed 120,150", "pointerReleased 120,150"), canvas.events);
    }

    @Test
    public void keypadButtonSendsItsKeyAndRepeatsWhileHeld() throws Exception {
        // The UP button covers x 55 to 104 and y 322 to 358, so 79,340 lies inside it.
        touch(MotionEvent.ACTION_DOWN, 79, 340); // button.UP=55,322,49,36
        // Holding for up to 40 sleeps of 50 ms, 2 seconds in all, leaves time for at least one
        // repeat.
        for (int i = 0; i < 40 && !canvas.events.contains("repeated -1"); i++) {
            Thread.sleep(50);
        }
        touch(MotionEvent.ACTION_UP, 79, 340);
        assertEquals("pressed -1", canvas.events.get(0));
        assertTrue(canvas.events.contains("repeated -1"));
        assertEquals("released -1", canvas.events.get(canvas.events.size() - 1));
    }

    @Test
    public void keypadMenuButtonOpensTheOptionsMenu() {
        tap(20, 460); // button.MENU=2,442,49,36
        // The menu opens through the main looper, so it has to be idled before the shadow activity
        // holds a menu.
        ShadowLooper.idleMainLooper();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertNotNull(menu);
        assertTrue(titles(menu).contains("Hide keypad"));
        // The MENU button sends no key to the canvas.
        assertTrue(canvas.events.isEmpty());
    }

    @Test
    public void linkButtonOpensItsUrl() throws Exception {
        // The new device has a single LINK button, 40 pixels square at 0,400, and its param is the
        // URL to open.
        load("FullFeatureVirtualDevice", "button.LINK=0,400,40,40\nbutton.LINK.param=https://www.example.com/\n");
        tap(20, 420);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://www.example.com/"), intent.getData());
    }

    @Test
    public void optionsMenuHidesTheKeypadAndTurnsTheTiltSensorOn() {
        // 5,470 lies inside the MENU button of the keypad skin, so this pixel shows whether the
        // keypad is drawn.
        int skin = drawView().getPixel(5, 470);
        assertEquals(Arrays.asList("About", "Exit", "Enable sensor", "Hide keypad"), titles(optionsMenu()));

        select("Hide keypad");
        assertNotEquals(skin, drawView().getPixel(5, 470));
        // A hidden keypad also stops taking touches, not only drawing.
        tap(79, 340); // button.UP does nothing while hidden
        assertTrue(canvas.events.isEmpty());
        select("Show keypad");
        assertEquals(skin, drawView().getPixel(5, 470));

        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The shadow sensor manager starts with no accelerometer, so one is added before the
        // sensor is turned on.
        shadowOf(sensors).addSensor(accelerometer);
        select("Enable sensor");
        assertTrue(titles(optionsMenu()).contains("Disable sensor"));
        for (int i = 0; i < 10; i++) { // calibration samples
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9}).build());
        }
        // After calibrating at rest, a tilt of -5 on x presses -4, the code the joystick test gets
        // for a drag to the right, and the next rest sample releases it.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {-5, 0, 9}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9}).build());
        assertEquals(Arrays.asList("pressed -4", "released -4"), canvas.events);
        select("Disable sensor");
        // Turning the sensor off unregisters every listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void screenOrientationScaleAndSmoothScalingTakeEffect() throws Exception {
        DefaultVirtualDevice device = load("WTKPropVirtualDevice",
            "screen.orientation=landscape\nscreen.x=10\nscreen.y=20\nscreen.scale.width=360\nscreen.scale.height=480\n");
        // The landscape setting reaches the activity as its requested orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // a screen of its own: the game thread, when the game runs, keeps painting the device's
        Bitmap screen = Bitmap.createBitmap(240, 320, Bitmap.Config.RGB_565);
        BriviroView.screenBitmap = screen;
        Canvas painter = new Canvas(screen);
        painter.drawColor(Color.WHITE);
        painter.clipRect(0, 0, 120, 320);
        painter.drawColor(Color.BLACK);
        // Scale 360/240 = 1.5 and offset 10 put the 120 black columns on view x 10 to 189, so x
        // 190 is the first white one.
        assertEquals(Color.BLACK, drawView().getPixel(189, 100)); // the 1.5x edge of the black half
        assertEquals(Color.WHITE, drawView().getPixel(190, 100));

        // smooth scaling, hidden from the options menu here, is the device's default entry
        assertEquals("Enable smooth scaling", activity.getString(device.defaultMenuItem.getLabelId()));
        device.defaultMenuItem.toggle();
        assertEquals("Disable smooth scaling", activity.getString(device.defaultMenuItem.getLabelId()));
        // With smooth scaling on, the edge column blends with the white half and is no longer pure
        // black.
        assertNotEquals(Color.BLACK, drawView().getPixel(189, 100));

        // (160 - 10) / 1.5 = 100 and (170 - 20) / 1.5 = 100, so the canvas gets the point 100,100.
        touch(MotionEvent.ACTION_DOWN, 160, 170);
        touch(MotionEvent.ACTION_UP, 160, 170); // passes the keypad's release handler
        assertEquals(Arrays.asList("pointerPressed 100,100", "pointerReleased 100,100"), canvas.events);
    }

    @Test
    public void muteButtonMutesAndUnmutes() throws Exception {
        load("FullFeatureVirtualDevice", "button.MUTE=0,400,40,40\n");
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Each tap on MUTE toggles the mute of the music stream.
        tap(20, 420);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        tap(20, 420);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void joystickDragPressesDirectionKeys() throws Exception {
        // The stick's centre is at 160,400, and a drag counts between radius 10 and 40.
        load("JoyStickVirtualDevice", "joystick.base=joystick1\njoystick.stick=joystick2\njoystick.ball=joystick3\n"
            + "joystick.x=160\njoystick.y=400\njoystick.radius.min=10\njoystick.radius.max=40\n");
        touch(MotionEvent.ACTION_DOWN, 160, 400);
        // 30 pixels up, inside the 10 to 40 ring, press -1. The move 40 to the right then releases
        // -1 and presses -4, and lifting releases -4.
        touch(MotionEvent.ACTION_MOVE, 160, 370);
        touch(MotionEvent.ACTION_MOVE, 200, 400);
        drawView();
        touch(MotionEvent.ACTION_UP, 200, 400);
        assertEquals(Arrays.asList("pressed -1", "released -1", "pressed -4", "released -4"), canvas.events);
    }

    @Test
    public void steeringWheelAndHandBrakeSendKeys() throws Exception {
        // The wheel's centre is at 100,400 with a radius of 10 to 50, and the 100x100 brake's
        // corner is at 220,350.
        load("SteeringVirtualDevice", "steeringWheel.img=joystick4a\nsteeringWheel.x=100\nsteeringWheel.y=400\n"
            + "steeringWheel.radius.min=10\nsteeringWheel.radius.max=50\nhandBrake.img=joystick4\nhandBrake.x=220\nhandBrake.y=350\n");
        touch(MotionEvent.ACTION_DOWN, 100, 400);
        // 30 pixels left presses -3, and the move to 30 right swaps it for -4; the brake's upper
        // half then sends -1 and its lower half, y 400 to 450, sends -2.
        touch(MotionEvent.ACTION_MOVE, 70, 400);
        touch(MotionEvent.ACTION_MOVE, 130, 400);
        drawView();
        touch(MotionEvent.ACTION_UP, 130, 400);
        tap(270, 360); // upper half of the 100x100 brake
        tap(270, 440);
        assertEquals(Arrays.asList("pressed -3", "released -3", "pressed -4", "released -4",
            "pressed -1", "released -1", "pressed -2", "released -2"), canvas.events);
    }
}
