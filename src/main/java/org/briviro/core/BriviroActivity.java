package org.briviro.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.InputStreamReader;

import org.briviro.plugin.device.MIDPDevice;

import com.belbero.g4dmjhcn.R;

import unnamed.AppProperties;
import unnamed.AppRuntime;
import unnamed.AppRuntime2;
import unnamed.ConnectionNotFoundException;
import unnamed.Connector;
import unnamed.DisplayManager;
import unnamed.MIDlet;
import unnamed.MenuCommand;
import unnamed.OptionsMenu;
import unnamed.Platform;
import unnamed.VirtualDeviceManager;

/**
 * Hosts the runtime: makes the view, the MIDP device and the virtual device, then starts the
 * MIDlet the descriptor names. It is also the runtime's host: handler, system services, options
 * menu and browser.
 */
public class BriviroActivity extends Activity {

	/**
	 * Tag for log output from this class.
	 */
	public static final String LOG_TAG = "BriviroActivity";

	/**
	 * The MIDlet descriptor, an asset of "key: value" lines.
	 */
	public static final String DESCRIPTOR = "midlet.jad";

	/**
	 * Size of the MIDP screen.
	 */
	public static final int SCREEN_WIDTH = 240, SCREEN_HEIGHT = 320;

	private FrameLayout layout;
	private BriviroView view;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The volume keys then change the music stream, the same stream that setVolume, mute and
		// unmute work on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Made on the UI thread, so it posts to the UI thread's looper. openMenu and the device's
		// dialog tasks run through it.
		handler = new Handler();
		layout = new FrameLayout(this);
		view = new BriviroView(this);
		layout.addView(view);
		setContentView(layout);
		// Keys reach the virtual device through the listener it sets on the focused view.
		view.requestFocus();

		// Must be set before openResource, which reads the host's assets, and before
		// device.onStart, which builds its dialog from the host.
		AppRuntime2.getInstance().host = this;

		// The display must be set before the virtual device is made: it asks for the view.
		MIDPDevice device = new MIDPDevice();
		device.view = view;
		device.resizeScreen(SCREEN_WIDTH, SCREEN_HEIGHT);
		// The view reads this static field. It holds the bitmap made by the resizeScreen call just
		// above.
		BriviroView.screenBitmap = device.screenBitmap;
		// One object serves as the device, the display and the key handler.
		AppRuntime.device = device;
		AppRuntime.display = device;
		AppRuntime.keyHandler = device;
		AppRuntime.instance = new AppRuntime();
		Connector.factory = new Platform(this);

		VirtualDeviceManager.init(this);

		// Entries added later are listed first: About, then Exit.
		OptionsMenu.addEntry(new MenuCommand() {
			public int getId() {
				return OptionsMenu.OPTION_MENU_ITEM_EXIT;
			}

			public int getLabelId() {
				return R.string.exit;
			}

			public void toggle() {
				showExitDialog();
			}
		});
		OptionsMenu.addEntry(new MenuCommand() {
			public int getId() {
				return OptionsMenu.OPTION_MENU_ITEM_ABOUT;
			}

			public int getLabelId() {
				return R.string.about;
			}

			public void toggle() {
				new AlertDialog.Builder(BriviroActivity.this)
						.setTitle(R.string.about)
						.setMessage(R.string.about_dialog)
						.setPositiveButton(android.R.string.ok, null)
						.show();
			}
		});

		MIDlet midlet;
		try {
			// openResource strips the leading slash, so this reads the asset "midlet.jad".
			// Properties.load accepts ':' as the key separator.
			AppProperties.descriptor.load(new InputStreamReader(AppRuntime2.openResource("/" + DESCRIPTOR), "UTF-8"));
			// "MIDlet-1: <name>, <icon>, <class>"
			String entry = AppProperties.getProperty("MIDlet-1");
			// Whatever follows the last comma is the class name: "Game, /i.png, a.b.Main" gives
			// "a.b.Main". A missing MIDlet-1 entry gives null here, which throws and is caught
			// below.
			String className = entry.substring(entry.lastIndexOf(',') + 1).trim();
			// The class needs a public no-argument constructor and must be a MIDlet. Otherwise the
			// code falls into the catch below.
			midlet = (MIDlet) Class.forName(className).newInstance();
		} catch (Exception e) {
			Log.w(LOG_TAG, "No MIDlet: " + e);
			new AlertDialog.Builder(this)
					.setTitle(R.string.alert)
					.setMessage(R.string.no_midlet_found)
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.show();
			// Returns before device.onStart, so the device's alert dialog is never made.
			return;
		}
		AppRuntime2.getInstance().midlet = midlet;
		// Must come before onStartApp, so that an alert the MIDlet shows while starting finds the
		// dialog already made.
		device.onStart();
		midlet.listener.onStartApp();
	}

	/**
	 * Asks whether to exit; yes stops the MIDlet, which ends the app.
	 */
	private void showExitDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.exit)
				.setMessage(R.string.exit_dialog)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AppRuntime2.getInstance().exit();
					}
				})
				.setNegativeButton(R.string.no, null)
				.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a MIDlet only the no_midlet_found dialog shows: there is no screen to show or pause.
		if (AppRuntime2.getInstance().midlet == null) {
			return;
		}
		// Cleared before show and repaint, because isForeground and getState read this flag.
		AppRuntime2.getInstance().paused = false;
		DisplayManager.getEventListener().show();
		AppRuntime.display.repaint();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (AppRuntime2.getInstance().midlet == null) {
			return;
		}
		// Set before the display pauses, so the display already reports itself as not in the
		// foreground.
		AppRuntime2.getInstance().paused = true;
		AppRuntime.display.pause();
	}

	@Override
	protected void onDestroy() {
		// Stops the MIDlet if it still runs.
		AppRuntime2.getInstance().exit();
		// device.onStop posts through getHost().getHandler(), so the host must still be set at
		// this point. It is cleared only on the next line.
		AppRuntime.device.onStop();
		AppRuntime2.getInstance().host = null;
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		OptionsMenu.populateMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		OptionsMenu.onMenuItemSelected(item);
		// Every item is reported as handled, including items OptionsMenu does not know.
		return true;
	}

	public Activity getActivity() {
		return this;
	}

	/**
	 * @return a handler of the UI thread
	 */
	public Handler getHandler() {
		return handler;
	}

	public AudioManager getAudioManager() {
		return (AudioManager) getSystemService(AUDIO_SERVICE);
	}

	public ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	}

	/**
	 * @return the layout holding the view
	 */
	public ViewGroup getLayout() {
		return layout;
	}

	/**
	 * Opens the options menu, from any thread.
	 */
	public void openMenu() {
		// openOptionsMenu must run on the UI thread. Posting lets the game thread call this
		// method.
		handler.post(new Runnable() {
			public void run() {
				openOptionsMenu();
			}
		});
	}

	/**
	 * Opens url in the browser.
	 * @throws ConnectionNotFoundException when nothing can open it
	 */
	public void open(String url) throws ConnectionNotFoundException {
		try {
			// Any URI scheme is passed on. When no activity takes it, the resulting exception
			// becomes ConnectionNotFoundException, which AppProperties.openUrl turns into false.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			throw new ConnectionNotFoundException(url);
		}
	}
}
