package com.belbero.g4dmjhcn;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.briviro.core.BriviroView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ScreenButton;
import unnamed.VirtualDeviceManager;

/**
 * The start command: starts the app as Android would at 320x480, then takes the steps of
 * -Dsteps (separated by spaces) in order, writing what the view shows after each to a numbered
 * PNG and printing the text of any dialog showing.
 * <pre>
 *   mvn -q test -Dtest=StartApp -Dsteps="WAIT:2000 SELECT DOWN TAP:120,200 MENU:About"
 * </pre>
 * Steps: a key name (UP, DOWN, LEFT, RIGHT, SELECT, SOFT1, SOFT2, NUM_0..NUM_9, STAR, POUND, or any
 * on-screen button's name such as MENU), TAP:x,y, MENU:label, BUTTON:label (a button of the dialog
 * showing), WAIT:ms; in a label _ stands for a space. A touch also writes the view while held.
 * -Dout sets the folder of the PNGs (target/start-app).
 * Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private AppActivity activity;
    private View view;
    private File out;
    private int number;

    @Test
    public void start() throws Exception {
        // mkdirs does nothing when the folder already exists.
        out = new File(System.getProperty("out", "target/start-app"));
        out.mkdirs();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        view = activity.findViewById(BriviroView.DEFAULT_ID);
        // One second of running before the first picture gives the game time to paint.
        run(1000);
        show("start");
        String steps = System.getProperty("steps", "").trim();
        // An empty -Dsteps gives no steps; otherwise they are split on runs of whitespace.
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
            if (take(step)) {
                show(step);
            } else {
                System.out.println("unknown step, skipped: " + step);
            }
        }
    }

    /** Takes one step; false when it is unknown. */
    private boolean take(String step) throws Exception {
        // Prefixed forms are checked first, then key names; a bare name that is no key, such as
        // MENU, is then looked up as an on-screen button.
        if (step.startsWith("WAIT:")) {
            // A non-numeric wait throws NumberFormatException and ends the run.
            run(Integer.parseInt(step.substring(5)));
        } else if (step.startsWith("TAP:")) {
            // Coordinates are view pixels; a step without a comma has no y and throws.
            String[] xy = step.substring(4).split(",");
            touch(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
        } else if (step.startsWith("MENU:")) {
            // The menu is rebuilt for each step, so its labels are the current ones.
            Menu menu = new RoboMenu(activity);
            activity.onPrepareOptionsMenu(menu);
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                // Titles must match exactly once _ is turned into spaces.
                if (label(step).contentEquals(item.getTitle())) {
                    activity.onOptionsItemSelected(item);
                    run(300);
                    return true;
                }
            }
            // An entry that is not found is reported but still counts as a step taken, so a
            // picture follows.
            System.out.println("no menu entry: " + label(step));
        } else if (step.startsWith("BUTTON:")) {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // -3 to -1 are AlertDialog's BUTTON_NEUTRAL, BUTTON_NEGATIVE and BUTTON_POSITIVE.
                for (int which = -3; which <= -1 && dialog.isShowing() && dialog instanceof AlertDialog; which++) {
                    Button button = ((AlertDialog) dialog).getButton(which);
                    if (button != null && label(step).contentEquals(button.getText())) {
                        button.performClick();
                        run(300);
                        return true;
                    }
                }
            }
            System.out.println("no dialog button: " + label(step));
        } else if (keyCode(step) != KeyEvent.KEYCODE_UNKNOWN) {
            int code = keyCode(step);
            // The key is held 150 ms, then the game gets 300 ms to react to the release.
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            run(150);
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            run(300);
        } else {
            ScreenButton button = button(step);
            if (button == null) {
                return false;
            }
            // Touched at the centre of its bounds through the view, as a finger would be.
            touch(button.bounds.exactCenterX(), button.bounds.exactCenterY());
        }
        return true;
    }

    /** The label of a MENU: or BUTTON: step, _ standing for a space. */
    private static String label(String step) {
        return step.substring(step.indexOf(':') + 1).replace('_', ' ');
    }

    /** The Android key of a phone key name, KEYCODE_UNKNOWN when Android has none. */
    private static int keyCode(String name) {
        switch (name) {
        case "UP": return KeyEvent.KEYCODE_DPAD_UP;
        case "DOWN": return KeyEvent.KEYCODE_DPAD_DOWN;
        case "LEFT": return KeyEvent.KEYCODE_DPAD_LEFT;
        case "RIGHT": return KeyEvent.KEYCODE_DPAD_RIGHT;
        case "SELECT": return KeyEvent.KEYCODE_DPAD_CENTER;
        case "SOFT1": return KeyEvent.KEYCODE_SOFT_LEFT;
        case "SOFT2": return KeyEvent.KEYCODE_SOFT_RIGHT;
        case "STAR": return KeyEvent.KEYCODE_STAR;
        case "POUND": return KeyEvent.KEYCODE_POUND;
        default:
            if (name.matches("NUM_[0-9]")) {
                // KEYCODE_0 to KEYCODE_9 are consecutive, so NUM_7 gives KEYCODE_0 + 7.
                return KeyEvent.KEYCODE_0 + name.charAt(4) - '0';
            }
            return KeyEvent.KEYCODE_UNKNOWN;
        }
    }

    /** The on-screen button of that name among the virtual device's touch listeners, or null. */
    private static ScreenButton button(String name) throws Exception {
        // Read by reflection; get(null) works only because the field is static.
        Field field = VirtualDeviceManager.class.getDeclaredField("touchListeners");
        field.setAccessible(true);
        for (Object listener : (List<?>) field.get(null)) {
            // Buttons not yet laid out have null bounds and are passed over, as a tap needs their
            // centre.
            if (listener instanceof ScreenButton && name.equals(((ScreenButton) listener).name)
                    && ((ScreenButton) listener).bounds != null) {
                return (ScreenButton) listener;
            }
        }
        return null;
    }

    /** A touch and its release; the view is also written while the finger is down. */
    private void touch(float x, float y) throws Exception {
        // Both events carry the same down time, so Android sees one gesture; the up carries the
        // current event time.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        run(150);
        show("held");
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        run(300);
    }

    /** Lets the app run for ms: the game thread in real time, the main looper's clock alike. */
    private static void run(int ms) {
        // Sleeping lets the real game thread run while idling moves the looper's clock the same 50
        // ms. ms rounds up to a multiple of 50: 120 runs for 150.
        for (int t = 0; t < ms; t += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and skips the final idle.
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Runs whatever is due now that the last step posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes what the view shows to the next PNG and prints the dialogs showing. */
    private void show(String step) throws Exception {
        // The picture is drawn from VirtualDeviceManager onto a black bitmap the view's size, not
        // taken from the view itself.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        VirtualDeviceManager.draw(canvas, null);
        // Files are numbered from 00 in step order; after 99 the names grow to three digits.
        File file = new File(out, String.format("%02d.png", number++));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println(file.getPath() + "  (" + step + ")" + (activity.isFinishing() ? "  app ended" : ""));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("  dialog: " + text(dialog));
            }
        }
    }

    private static String text(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        CharSequence title = shadowOf(dialog).getTitle();
        if (title != null && title.length() > 0) {
            text.append(title).append(": ");
        }
        TextView message = dialog.findViewById(android.R.id.message);
        if (message != null) {
            text.append(message.getText());
        }
        if (dialog instanceof AlertDialog) {
            for (int which = -3; which <= -1; which++) {
                Button button = ((AlertDialog) dialog).getButton(which);
                // Buttons without a label are hidden, so only visible ones are listed.
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    text.append(" [").append(button.getText()).append("]");
                }
            }
        }
        return text.toString();
    }
}
