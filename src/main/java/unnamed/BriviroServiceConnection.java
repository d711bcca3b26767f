package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.briviro.core.BriviroApplication;

/**
 * Puts the bound BriviroService into the application's service field, and clears it when the
 * service goes away.
 */
public final class BriviroServiceConnection implements ServiceConnection {
    private final BriviroApplication application;

    public BriviroServiceConnection(BriviroApplication application) {
        this.application = application;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // binder must be a ServiceBinder, or this cast throws.
        application.service = ((ServiceBinder) binder).service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared on disconnect, so readers must check for null before use.
        application.service = null;
    }
}
