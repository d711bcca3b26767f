package com.belbero.g4dmjhcn;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import org.briviro.core.BriviroService;
import org.robolectric.Robolectric;

/**
 * The app's own application, as every test runs it (robolectric.properties). Robolectric starts no
 * service on bind and would hand the connection a null binder: this hands it the running service
 * first, as Android would.
 */
public class HostedApplication extends AppApplication {
    static BriviroService running;

    @Override
    public void onCreate() {
        running = Robolectric.buildService(BriviroService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(
            new ComponentName(this, BriviroService.class), running.onBind(new Intent()));
        super.onCreate();
    }
}
