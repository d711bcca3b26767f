/*
 * Opens a TCP socket to the host and port parsed from a URL, after checking that an active network
 * is connected. Every failure in the constructor, including the no-network IOException raised
 * inside the try, reaches the caller as an IOException with the message URISyntaxException.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;

public final class SocketConnection implements SecureResource {
    private int mode;
    private Socket socket;

    public SocketConnection(String url, int mode) throws IOException {
        this.mode = mode;

        try {
            if(!isNetworkAvailable()) {
                throw new IOException("No avaliable connection.");
            }

            URI uri = new URI(url);
            // A URL with no port makes getPort() return -1, which Socket rejects, and that failure
            // is rethrown the same way.
            socket = new Socket(uri.getHost(), uri.getPort());
        } catch (Exception e) {
            throw new IOException("URISyntaxException");
        }
    }

    @SuppressWarnings("deprecation")
	private static boolean isNetworkAvailable() {
        // Returns true only when the manager exists and an active network is present that reports
        // connected in both checks; any exception is logged and counts as no network.
        try {
            ConnectivityManager manager = AppRuntime2.getInstance().getEnvironment().getConnectivityManager();
            if(manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                if(info != null && info.isConnected()) {
                    if(info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.v("error", e.toString());
        }

        return false;
    }

    @Override
    public final void close() throws IOException {
        socket.close();
        socket = null;
        System.gc();
    }
}
