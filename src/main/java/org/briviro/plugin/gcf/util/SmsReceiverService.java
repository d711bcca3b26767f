/*
 * Runs each start intent on a dedicated foreground-priority HandlerThread and passes received SMS
 * PDUs to the listener held by ResourceLoader. beginStartingService takes a shared partial wake
 * lock under a static monitor and then starts the service. onStart posts each intent with its
 * startId to the SmsHandler bound to the worker looper. finishStartingService stops the service
 * for a startId and releases the lock when that stop takes effect. interceptSms decodes the "pdus"
 * extra and calls the listener once per message, in array order.
 */
package org.briviro.plugin.gcf.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.telephony.SmsMessage;
import android.util.Log;

import unnamed.ResourceLoader;
import unnamed.SmsListener;
import unnamed.SmsHandler;

public class SmsReceiverService extends Service {
	private Looper looper;
	/**
	 * Holds the "result" int extra of the latest start intent; it is 0 when the extra or the
	 * intent is missing.
	 */
	private int lastResult;
	private SmsHandler handler;
	private Context appContext;
	
	public static final String LOG_TAG = "SMSRecv";
	private static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	public static final String MESSAGE_SENT_ACTION = "com.android.mms.transaction.MESSAGE_SENT";
	/**
	 * Created lazily on the first beginStartingService call and shared by every later call.
	 * Because it is not reference counted, one release drops it however many acquires came before.
	 */
	private static PowerManager.WakeLock wakeLock;
	/**
	 * Monitor that serialises creating, acquiring and releasing wakeLock across begin and finish.
	 */
	private static final Object lock = new Object();
	public SmsReceiverService(){
	}
	
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;
	}
	
	public void onCreate() {
		HandlerThread thread = new HandlerThread(LOG_TAG, Process.THREAD_PRIORITY_FOREGROUND);
		thread.start();
		this.appContext = getApplicationContext();
		// getLooper waits until the thread is running, so thread.start() has to come first.
		this.looper = thread.getLooper();
		this.handler = new SmsHandler(this, this.looper);
	}
	
	public void onDestroy() {
		Log.v(LOG_TAG, "SMSReceiverService: onDestroy()");
		// Ends the worker thread; messages still queued are not processed.
		this.looper.quit();
	}

	public void onStart(Intent intent, int startId) {
		Log.v(LOG_TAG, "SMSReceiverService: onStart()");
		// Guarded because onStart can be delivered with a null intent.
		this.lastResult = (intent != null ? intent.getIntExtra("result", 0) : 0);
		Message message = this.handler.obtainMessage();
		// arg1 carries startId, so whoever processes the message can stop exactly this start.
		message.arg1 = startId;
		message.obj = intent;
		this.handler.sendMessage(message);
	}

	/**
	 * Acquires a shared partial wake lock before handing the intent to startService, so the CPU
	 * stays awake until finishStartingService releases it.
	 */
	public static void beginStartingService(final Context context, final Intent intent) {
		synchronized (lock) {
			Log.v(LOG_TAG, "SMSReceiverService: beginStartingService()");
			if (wakeLock == null) {
				wakeLock = ((PowerManager) context.getSystemService(POWER_SERVICE))
						.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOG_TAG);
				wakeLock.setReferenceCounted(false);
			}
			wakeLock.acquire();
			// Without an SMS listener or app object, the service is not started: the lock is
			// released and the process is ended. killProcess only runs if System.exit returns.
			if ((ResourceLoader.getInstance().getSmsListener() == null)
					|| (ResourceLoader.getInstance().getApplive() == null)) {
				wakeLock.release();
				System.exit(0);
				Process.killProcess(Process.myPid());
			} else {
				// The wake lock stays held here; only finishStartingService releases it.
				context.startService(intent);
			}
		}
	}

	public static void finishStartingService(Service service,
			int startId) {
		synchronized (lock) {
			Log.v(LOG_TAG, "SMSReceiverService: finishStartingService()");
			// stopSelfResult is true only for the most recent startId, so the lock survives while
			// later starts are still pending.
			if ((wakeLock != null) && (service.stopSelfResult(startId)))
				wakeLock.release();
		}
	}

	public static void interceptSms(SmsReceiverService smsRec, Intent intent) {
		Log.v(LOG_TAG, "SMSReceiver: Intercept SMS");
		Bundle extras = intent.getExtras();
		SmsListener listener = ResourceLoader.getInstance().getSmsListener();
		// Without extras or a listener, nothing happens.
		if (null != extras && null != listener) {
			Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");

			SmsMessage[] messages = null;
			// A missing or empty array leaves messages null, so the listener is never called. For
			// example, three PDUs give three SmsMessage objects and three onSmsReceived calls.
			if (pdus != null && pdus.length != 0) {
				messages = new SmsMessage[pdus.length];
				for (int i = 0; i < pdus.length; i++) {
					messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				}
			}

			if (messages != null) {
				for (SmsMessage msg : messages) {
					listener.onSmsReceived(msg);
				}
			}
		}
	}
}
