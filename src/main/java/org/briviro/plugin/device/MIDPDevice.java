package org.briviro.plugin.device;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.briviro.core.BriviroActivity;
import org.briviro.plugin.gcf.AndroidMessageConnection;

import unnamed.AndroidGraphics;
import unnamed.AndroidPlayer;
import unnamed.AppRuntime2;
import unnamed.BitmapImage;
import unnamed.CloseableResource;
import unnamed.ConnectionNotFoundException;
import unnamed.DismissDialogTask;
import unnamed.DisplayManager;
import unnamed.DisplayView;
import unnamed.Displayable;
import unnamed.EmptyPlayer;
import unnamed.FileConnection;
import unnamed.Graphics;
import unnamed.Image;
import unnamed.MenuEntry;
import unnamed.MidpDisplay;
import unnamed.MutableBitmapImage;
import unnamed.Player;
import unnamed.ShowDialogTask;
import unnamed.SocketConnection;

/**
 * The MIDP handset: its screen bitmap, keys, images, menus and alerts. The subclasses are other
 * handset profiles.
 */
public class MIDPDevice implements MidpDisplay {

	/**
	 * Menu item id of the first MIDP command in the options menu.
	 */
	private static final int MIDP_ITEM_ID_OFFSET = 100;

	/**
	 * The view the screen is drawn into; set by the activity.
	 */
	public DisplayView view;

	/**
	 * The MIDP screen and the graphics drawing into it.
	 */
	public Bitmap screenBitmap;
	public AndroidGraphics screenCanvas;

	/**
	 * The Displayable whose commands the options menu lists.
	 */
	private Displayable menu;

	/**
	 * The dialog alerts are shown in; made on the UI thread when the device starts.
	 */
	private AlertDialog alertDialog;

	/**
	 * A repaint asked for before the screen existed, done when the device starts.
	 */
	private boolean repaintPending;

	/**
	 * Runs once the host is set. Any repaint that was deferred is done here, once, and the flag is
	 * cleared first.
	 */
	public void onStart() {
		alertDialog = new AlertDialog.Builder(AppRuntime2.getInstance().getHost()).create();
		if (repaintPending) {
			repaintPending = false;
			repaint();
		}
	}

	public void onStop() {
		if (alertDialog != null) {
			// Skipped when onStart never ran. The dismissal runs later on the UI thread through
			// the host's handler.
			AppRuntime2.getInstance().getHost().getHandler().post(new DismissDialogTask(this, alertDialog));
		}
	}

	public void activate() { }

	public void deactivate() { }

	public String getName() {
		return "MIDP";
	}

	public void resizeScreen(int width, int height) {
		// RGB_565 has no alpha, so every screen pixel is opaque at 16 bits. Each call replaces
		// both the bitmap and the graphics. Holders of the old bitmap are not updated here.
		screenBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		screenCanvas = new AndroidGraphics(screenBitmap);
	}

	/**
	 * A MIDP command chosen in the options menu goes to the current Displayable's listener.
	 */
	public void handleEvent(MenuEntry item) {
		DisplayManager.getEventListener().setListener(item);
	}

	public void selectItem(int itemId) { }

	public Displayable getOptionsMenu() {
		return getMenu();
	}

	/**
	 * @return the options-menu item id of the n-th MIDP command, counted from 1
	 */
	public int menuItemId(int n) {
		// Counting from 1: the first command gets id 100, the third gets 102.
		return MIDP_ITEM_ID_OFFSET + n - 1;
	}

	public void setVolume(int streamVolume) {
		// streamVolume is an index in the music stream's own range. Flag 0 means no volume panel
		// is shown.
		AppRuntime2.getInstance().getEnvironment().getAudioManager()
				.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
	}

	/**
	 * @return the MIDP key code of an Android key code, 0 for a key the handset does not have
	 */
	public int mapKeyCode(int keyCode) {
		// Game keys get the negative MIDP codes; digits, '*' and '#' get their character codes.
		// Every other key gives 0.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return -5;
		case KeyEvent.KEYCODE_SOFT_LEFT:
			return -6;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
			return -7;
		case KeyEvent.KEYCODE_STAR:
			return '*';
		case KeyEvent.KEYCODE_POUND:
			return '#';
		default:
			if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
				// Android's digit key codes are consecutive, so KEYCODE_7 gives '7' (55).
				return '0' + keyCode - KeyEvent.KEYCODE_0;
			}
			return 0;
		}
	}

	/**
	 * The handset sends key repeats for held keys (hardware and on-screen).
	 */
	public boolean hasRepeatEvents() {
		return true;
	}

	public void keyPressed(int keyCode) {
		DisplayManager.getEventListener().keyPressed(keyCode);
	}

	public void keyReleased(int keyCode) {
		DisplayManager.getEventListener().keyReleased(keyCode);
	}

	public void keyRepeated(int keyCode) {
		DisplayManager.getEventListener().keyRepeated(keyCode);
	}

	public void pointerPressed(int x, int y) {
		DisplayManager.getEventListener().pointerPressed(x, y);
	}

	public void pointerReleased(int x, int y) {
		DisplayManager.getEventListener().pointerReleased(x, y);
	}

	/**
	 * @return the key code of a MIDP game action (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8, GAME_A..D
	 * 9..12), 0 for none
	 */
	@Override
	public int getKeyCode(int gameAction) {
		// Each action returns the code that mapKeyCode gives for its key. For example, FIRE is -5
		// like DPAD_CENTER, and GAME_A..D are the digit keys 1, 3, 7 and 9.
		switch (gameAction) {
		case 1:
			return -1;
		case 6:
			return -2;
		case 2:
			return -3;
		case 5:
			return -4;
		case 8:
			return -5;
		case 9:
			return '1';
		case 10:
			return '3';
		case 11:
			return '7';
		case 12:
			return '9';
		default:
			return 0;
		}
	}

	@Override
	public DisplayView getView() {
		return view;
	}

	@Override
	public int getHeight() {
		return screenBitmap.getHeight();
	}

	@Override
	public int getWidth() {
		return screenBitmap.getWidth();
	}

	@Override
	public boolean isForeground() {
		// This is the inverse of the paused flag that the activity sets in onPause and onResume.
		return !isPaused();
	}

	@Override
	public boolean isPaused() {
		return AppRuntime2.getInstance().isPaused();
	}

	@Override
	public void pause() {
		DisplayManager.getEventListener().pause();
	}

	/**
	 * Called after each paint: hands the frame to the view.
	 */
	@Override
	public void resume() {
		if (view != null) {
			view.drawFrame(null);
		}
	}

	@Override
	public void showMenu() {
		AppRuntime2.getInstance().getHost().openMenu();
	}

	@Override
	public void hideMenu() {
		AppRuntime2.getInstance().getHost().closeOptionsMenu();
	}

	@Override
	public void setSize(int width, int height) {
		// Replaces the screen bitmap and graphics, so whatever was drawn before is lost.
		resizeScreen(width, height);
	}

	/**
	 * The screen's place in the view is the virtual device's.
	 */
	@Override
	public void setPosition(int x, int y) { }

	/**
	 * Presses and releases the key.
	 */
	@Override
	public void sendKey(int keyCode) {
		// Both events are sent in the same call, with no time between them.
		keyPressed(keyCode);
		keyReleased(keyCode);
	}

	@Override
	public void pressKey(int keyCode) {
		keyPressed(keyCode);
	}

	@Override
	public void releaseKey(int keyCode) {
		keyReleased(keyCode);
	}

	/**
	 * @return 1 in the foreground, 0 when paused
	 */
	@Override
	public int getState() {
		return isForeground() ? 1 : 0;
	}

	/**
	 * Paints the current canvas into the screen.
	 */
	@Override
	public void repaint() {
		// The graphics exist only after resizeScreen. A request made before that is remembered and
		// carried out by onStart.
		if (screenCanvas == null) {
			repaintPending = true;
			return;
		}
		DisplayManager.getEventListener().repaint();
	}

	/**
	 * MediaPlayer plays files, not streams: the stream is copied to a file, deleted once the
	 * player has opened it. A stream it can't take gives a silent player.
	 */
	@Override
	public Player loadStream(InputStream stream, String mime) throws IOException {
		try {
			// The path is handed to setDataSource before the finally block deletes the file. The
			// stream is not closed here; the caller owns it.
			File file = File.createTempFile("player", null);
			try {
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				// A read of -1 ends the copy.
				for (int n; (n = stream.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
				out.close();
				MediaPlayer mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(file.getPath());
				AndroidPlayer player = new AndroidPlayer(mediaPlayer);
				player.contentType = mime;
				return player;
			} finally {
				file.delete();
			}
		} catch (Exception e) {
			// Every failure, including an IOException from reading the stream, ends here. So this
			// method never throws IOException.
			return new EmptyPlayer();
		}
	}

	@Override
	public Displayable getMenu() {
		return menu;
	}

	@Override
	public void handleMenuItem(MenuEntry item) {
		handleEvent(item);
	}

	/**
	 * Called for every Displayable made current: its commands make the options menu; an alert is
	 * shown in the dialog, which any other Displayable dismisses.
	 */
	@Override
	public void setMenu(Displayable next) {
		menu = next;
		BriviroActivity host = AppRuntime2.getInstance().getHost();
		// next must not be null: its type is read before anything else.
		if (next.type == Displayable.ALERT) {
			// The dialog is null if onStart has not run yet.
			host.getHandler().post(new ShowDialogTask(this, next.title, alertDialog, next.getView()));
		} else if (alertDialog != null && alertDialog.isShowing()) {
			host.getHandler().post(new DismissDialogTask(this, alertDialog));
		}
	}

	@Override
	public Graphics getGraphics() {
		return screenCanvas;
	}

	@Override
	public Image loadImage(String path) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeStream(AppRuntime2.openResource(path));
		// decodeStream returns null for data it cannot decode. A missing asset already throws in
		// openResource.
		if (bitmap == null) {
			throw new IOException("Can't decode " + path);
		}
		return new BitmapImage(bitmap);
	}

	@Override
	public Image createImage(int newWidth, int newHeight, boolean mutable, int background) {
		return new MutableBitmapImage(newWidth, newHeight, mutable, background);
	}

	/**
	 * Without alpha every pixel is opaque, whatever its top byte.
	 */
	@Override
	public Image createImageFromPixels(int[] data, int newWidth, int newHeight, boolean hasAlpha) {
		int[] pixels = data;
		if (!hasAlpha) {
			// data must hold at least newWidth * newHeight ints, or the loop throws. For example,
			// 0x00336699 becomes 0xFF336699. With alpha, data is passed on as it is.
			pixels = new int[newWidth * newHeight];
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = data[i] | 0xFF000000;
			}
		}
		return new BitmapImage(Bitmap.createBitmap(pixels, newWidth, newHeight, Bitmap.Config.ARGB_8888));
	}

	@Override
	public Image createImageFromBytes(byte[] data, int offset, int length) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
		// Unlike loadImage, bad bytes throw an unchecked exception here, not IOException.
		if (bitmap == null) {
			throw new IllegalArgumentException("Can't decode image data");
		}
		return new BitmapImage(bitmap);
	}

	@Override
	public void configure(Properties props) { }

	@Override
	public void onDestroy() { }

	@Override
	public int getKeyState(int keyCode) {
		// No key state is tracked, so every key reads as 0.
		return 0;
	}

	@Override
	public void clearKey(int keyCode) { }

	@Override
	public InputStream getResourceAsStream(String name) throws IOException {
		return AppRuntime2.openResource(name);
	}

	/**
	 * sms:// opens a message connection, socket://host:port a socket, file:// a file.
	 */
	@Override
	public CloseableResource openConnection(String name, int access, boolean timeouts) throws IOException {
		// The prefixes are matched case-sensitively. Only the socket connection gets access, and
		// timeouts is not used. Any other scheme throws ConnectionNotFoundException.
		if (name.startsWith("sms://")) {
			return new AndroidMessageConnection(name);
		}
		if (name.startsWith("socket://")) {
			return new SocketConnection(name, access);
		}
		if (name.startsWith("file://")) {
			return new FileConnection(name);
		}
		throw new ConnectionNotFoundException("Can't open " + name);
	}

	@Override
	public int getResourceId(String name) {
		BriviroActivity host = AppRuntime2.getInstance().getHost();
		// getIdentifier gives 0 when no raw resource has that name.
		return host.getResources().getIdentifier(name, "raw", host.getPackageName());
	}

}
