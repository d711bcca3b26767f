/*
 * Drives the app's activity under Robolectric with native graphics at 320x480. Each test gets a
 * fresh activity, built in start and ended in stop. Menu entries are picked through choose, and
 * dialog text is read through message. The tests cover the About and Exit dialogs, drawing into a
 * blank Image and placing it by anchor, decoding an image from a byte offset, and reading
 * properties from the descriptor.
 */
package org.briviro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Process;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.belbero.g4dmjhcn.AppActivity;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import unnamed.AppProperties;
import unnamed.Graphics;
import unnamed.Image;
import unnamed.MutableBitmapImage;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BriviroActivityTest {

    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // Runs the work that setup posted to the main looper, so each test begins from a settled
        // activity.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() {
        // Walks the activity through pause, stop and destroy, so it is ended before the next test
        // builds its own.
        controller.pause().stop().destroy();
    }

    /** Chooses the options-menu entry with that label, as a tap in the menu would. */
    private void choose(String label) {
        // A RoboMenu stands in for the menu the framework would build, and onPrepareOptionsMenu
        // fills it with the activity's entries.
        Menu menu = new RoboMenu(activity);
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // contentEquals compares the label with the item's CharSequence title by content, and
            // the first match is chosen.
            if (label.contentEquals(item.getTitle())) {
                activity.onOptionsItemSelected(item);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails at once when no entry has the label, rather than going on with no dialog shown.
        throw new AssertionError("no menu entry " + label);
    }

    private static String message(AlertDialog dialog) {
        // Reads the body text that an AlertDialog shows in its standard android.R.id.message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aboutShowsTheAboutText() {
        choose(activity.getString(com.belbero.g4dmjhcn.R.string.about));
        assertEquals(activity.getString(com.belbero.g4dmjhcn.R.string.about_dialog),
            message((AlertDialog) ShadowAlertDialog.getLatestDialog()));
    }

    @Test
    public void exitWithYesEndsTheApp() {
        choose(activity.getString(com.belbero.g4dmjhcn.R.string.exit));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(com.belbero.g4dmjhcn.R.string.exit_dialog), message(dialog));
        // The positive button should both finish the activity and kill the process; ShadowProcess
        // records the kill instead of performing it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void imageHoldsWhatItsGraphicsDrawsAndIsPlacedByItsAnchor() {
        Image image = Image.createBlankImage(10, 10);
        Graphics g = image.getGraphics();
        g.setColor(0xFF0000);
        // fillRect(2, 2, 3, 3) paints pixels 2 to 4 each way, so 3,3 turns red and 6,6 keeps the
        // blank image's white.
        g.fillRect(2, 2, 3, 3);
        assertEquals(0xFFFF0000, ((MutableBitmapImage) image).bitmap.getPixel(3, 3));
        assertEquals(0xFFFFFFFF, ((MutableBitmapImage) image).bitmap.getPixel(6, 6));

        Image screen = Image.createBlankImage(20, 20);
        Bitmap bitmap = ((MutableBitmapImage) screen).bitmap;
        // HCENTER | VCENTER: centred on 10,10, so the red square covers 7 to 9.
        screen.getGraphics().drawImage(image, 10, 10, 3);
        assertEquals(0xFFFF0000, bitmap.getPixel(8, 8));
        assertEquals(0xFFFFFFFF, bitmap.getPixel(13, 13));
        // BOTTOM | RIGHT: the red square's bottom-right corner at 20,20.
        screen.getGraphics().drawRegion(image, 2, 2, 3, 3, 0, 20, 20, 0x28);
        assertEquals(0xFFFF0000, bitmap.getPixel(19, 19));

        // Bytes decode from their offset.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A leading zero byte puts the PNG at offset 1, so the decode below is given offset 1 and
        // a length one less.
        png.write(0);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] bytes = png.toByteArray();
        // The encoded screen bitmap is 20 wide, so a width of 20 shows the decode began at the
        // offset.
        assertEquals(20, Image.createImageFromBytes(bytes, 1, bytes.length - 1).getWidth());
    }

    @Test
    public void propertiesComeFromTheDescriptor() {
        assertEquals("RPG", AppProperties.getProperty("MIDlet-Name"));
        assertEquals("00", AppProperties.getProperty("CID"));
    }
}
