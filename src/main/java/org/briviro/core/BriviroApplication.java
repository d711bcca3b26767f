/*
 * Application that binds to BriviroService with BIND_AUTO_CREATE when it is created, so the
 * service is created if it is not yet running, and unbinds in onTerminate.
 */
package org.briviro.core;

import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;

import unnamed.BriviroServiceConnection;

/**
 * Binds to {@link BriviroService} when the application is created.
 *
 * @see BriviroService
 */
public class BriviroApplication extends Application {
	public static final String LOG_TAG = "BriviroApplication";
	public BriviroService service;

	@Override
	public void onCreate() {
		super.onCreate();
		Intent intent=new Intent(this, BriviroService.class);
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		unbindService(serviceConnection);
	}

	/**
	 * One connection object per application, given itself; unbindService must receive the same
	 * object that was passed to bindService.
	 */
	private ServiceConnection serviceConnection = new BriviroServiceConnection(this);
}
