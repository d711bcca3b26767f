package org.briviro.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.AppRuntime2;
import unnamed.ServiceBinder;

/**
 * Service bound by the application; hands out a binder to itself.
 *
 * @see BriviroApplication
 */
public class BriviroService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		// Taken here rather than in a field initializer so the runtime is looked up once the
		// service is created.
		engine = AppRuntime2.getInstance();
	}

	private AppRuntime2 engine;

	/**
	 * One binder instance is returned to every client that binds.
	 */
	final private IBinder binder = new ServiceBinder(this);

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

}
