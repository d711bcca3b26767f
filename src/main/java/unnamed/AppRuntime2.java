package unnamed;

import android.os.Process;

import org.briviro.core.BriviroActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The runtime's manager: one instance for the running app.
 */
public class AppRuntime2 extends ResourceLoader {
    /**
     * Made when the class loads, so getInstance never returns null.
     */
    private static final AppRuntime2 instance = new AppRuntime2();

    public static AppRuntime2 getInstance() {
        return instance;
    }

    /**
     * The started MIDlet.
     */
    public MIDlet midlet;

    /**
     * Set while the activity is paused.
     */
    public boolean paused;

    public BriviroActivity getHost() {
        // host is set in the activity's onCreate and cleared in onDestroy. It is null outside that
        // span.
        return host;
    }

    public BriviroActivity getEnvironment() {
        return host;
    }

    public void addSmsListener(SmsListener listener) {
        // Only one listener is held: a later call replaces the earlier one.
        smsListener = listener;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isDestroyed() {
        return host == null || host.isDestroyed();
    }

    /**
     * Stops the MIDlet, as the Exit entry of the options menu does; its onStop ends the app.
     * Without a MIDlet the app is ended here.
     */
    public void exit() {
        if (midlet != null) {
            midlet.listener.onVisibilityChanged(false);
        } else {
            // release must come first, because shutdown ends the process.
            release();
            shutdown();
        }
    }

    /**
     * Takes the virtual device and the options-menu entries down.
     */
    public void release() {
        if (VirtualDeviceManager.device != null) {
            VirtualDeviceManager.device.onDestroy();
        }
        VirtualDeviceManager.recycle();
        OptionsMenu.clear();
    }

    /**
     * Finishes the activity and ends the app: the runtime's static state lives as long as the
     * process and cannot start again in it.
     */
    public void shutdown() {
        if (host != null) {
            host.finish();
        }
        // Ending its own process means nothing after this line runs.
        Process.killProcess(Process.myPid());
    }

    /**
     * Opens a resource of the MIDlet, "/name" being the asset "name". The whole resource is read
     * first, so the stream reads and skips fully.
     */
    public static InputStream openResource(String path) throws IOException {
        // "/res/a.png" and "res/a.png" both open the asset "res/a.png".
        String name = path.startsWith("/") ? path.substring(1) : path;
        // host must be set. A missing asset throws IOException from open.
        InputStream is = instance.host.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The whole resource is held in memory, so its size is bounded by the heap.
            return new ByteArrayInputStream(out.toByteArray());
        } finally {
            is.close();
        }
    }
}
