/*
 * SMS channel for the GCF message API. createAddress builds text or binary messages preset with
 * the connection's address. send can first wait for a user confirmation, then dispatches through
 * SmsManager and blocks until this object, registered as a broadcast receiver for that send,
 * records the SMS_SENT result. Incoming SMS reach onSmsReceived through a listener added in the
 * constructor. The send outcome passes through the volatile sentResult field, while
 * confirmRequired and confirmResult are static and shared by every instance.
 */
package org.briviro.plugin.gcf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import java.io.InterruptedIOException;

import unnamed.Addressable;
import unnamed.AppRuntime2;
import unnamed.BinaryAddressable;
import unnamed.ConfirmDialogTask;
import unnamed.DatagramImpl;
import unnamed.MessageChannel;
import unnamed.SmsListener;
import unnamed.TextAddressable;
import unnamed.TextMessageImpl;

/**
 * GCF消息连接，通过Android的短信广播接口等待发送结果。
 */
public class AndroidMessageConnection extends BroadcastReceiver
        implements MessageChannel, SmsListener {

	public static final String LOG_TAG = "WMA";
	/**
	 * The decision codes and the send-state codes both use 0 to 2; confirmResult holds only the
	 * first set and sentResult only the second.
	 */
	private static  final int
			NOT_DECIDE = 0, CONFIRM = 1, REJECT = 2,
			NOT_SENT = 0, SENT_OK = 1, SENT_FAIL = 2;

	public static boolean confirmRequired = false;
	/**
	 * send resets it to NOT_DECIDE and waits until some other code stores CONFIRM or REJECT.
	 */
	public static int confirmResult = NOT_DECIDE;
	/**
	 * Volatile so the polling loop in send sees the value onReceive writes from another thread.
	 */
	private volatile int sentResult = NOT_SENT;
	private String address;
	/**
	 * Holds only the latest incoming message; each new one replaces it.
	 */
	private SmsMessage receivedMessage;
	private PendingIntent sentIntent;

	/**
	 * The address may be null, in which case createAddress returns messages with no preset
	 * address.
	 */
	public AndroidMessageConnection(String address) {

		//Register to catch the short messages
		AppRuntime2.getInstance().addSmsListener(this);

		this.address = address;
	}

	@Override
	public final void onSmsReceived(SmsMessage smsMessage) {
		receivedMessage = smsMessage;
	}

	@Override
	public final void send(Addressable msg) throws InterruptedIOException {
		// user confirm
		if (confirmRequired) {
			synchronized (this) {
				// Forgets an earlier send's choice, shows the confirm dialog on the UI thread, then
				// polls every 200 ms until a choice is stored.
				confirmResult = NOT_DECIDE;
				// Posted so the dialog task runs on the host handler's thread, not on the waiting
				// sender.
				AppRuntime2.getInstance().getHost().getHandler().post(new ConfirmDialogTask(this));
				// An interrupt ends the wait and the send; no timeout ends it.
				while (confirmResult == NOT_DECIDE) {
					try {
						// wait releases this object's monitor and returns after at most 200 ms, or
						// sooner if notified.
						this.wait(200);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						throw new InterruptedIOException();
					}
				}
				// Any stored value other than CONFIRM, such as REJECT, cancels the send with
				// InterruptedIOException.
				if (confirmResult != CONFIRM) {
					throw new InterruptedIOException();
				}
			}
		}

		Activity activity = AppRuntime2.getInstance().getHost().getActivity();
		// Reset before the receiver is registered, so a result from an earlier send cannot end
		// this wait.
		sentResult = NOT_SENT;
		// Request code 0, so the same broadcast action is reused on every send.
		sentIntent = PendingIntent.getBroadcast(activity, 0, new Intent(SMS_SENT), PendingIntent.FLAG_IMMUTABLE);
		if (Build.VERSION.SDK_INT >= 33) {
			// API 33 added the flagged overload; RECEIVER_NOT_EXPORTED stops other apps from
			// delivering SMS_SENT to this receiver.
			activity.registerReceiver(this, new IntentFilter(SMS_SENT), Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(this, new IntentFilter(SMS_SENT));
		}

		if (msg != null && msg.getAddress().startsWith("sms://")) {
			msg.setAddress(msg.getAddress().substring("sms://".length()));
		} else {
			Log.w(LOG_TAG, "Send invalid sms " + msg.getAddress() + " .");
		}

		// Chosen by concrete type; a message of neither type is not dispatched.
		if (msg instanceof TextMessageImpl) {
			TextAddressable textMessage = (TextAddressable) msg;
			sendParts(textMessage.getAddress(), textMessage.getText(), sentIntent);
		} else if (msg instanceof DatagramImpl) {
			BinaryAddressable datagram = (BinaryAddressable) msg;
			String address = datagram.getAddress();
			short port = 0;
			// Text after the first colon is the port: "5551234:16000" gives address "5551234" and
			// port 16000, with no colon the port stays 0, and a port above 32767 makes parseShort
			// throw NumberFormatException.
			int i = address.indexOf(":");
			if (i != -1) {
				port = Short.parseShort(address.substring(i + 1));
				address = address.substring(0, i);
			}
			// A null service center uses the default, and no delivery-report intent is requested.
			SmsManager.getDefault().sendDataMessage(address, null, port, datagram.getBytes(), sentIntent, null);
		}

		// Polls every 200 ms until onReceive records an outcome or the thread is interrupted;
		// with neither it never returns.
		synchronized (this) {
			// Thread.sleep keeps this object's monitor, unlike wait, so other synchronized calls
			// on this connection block until the result arrives.
			while (sentResult == NOT_SENT) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new InterruptedIOException();
				}
			}
		}
		// Reached only after a result is recorded; an interrupt skips unregistering.
		activity.unregisterReceiver(this);

		// Failure is reported as InterruptedIOException, the same type used for a rejection or an
		// interrupt.
		if (sentResult == SENT_FAIL) {
			throw new InterruptedIOException();
		}
	}

	/**
	 * Divides a text message into SMS-sized parts and sends each one.
	 */
	private static void sendParts(String addr, String text, PendingIntent piSend) {
		// Each part shares the same PendingIntent, so the first SMS_SENT broadcast for any part
		// ends send's wait.
		for (String part : SmsManager.getDefault().divideMessage(text)) {
			SmsManager.getDefault().sendTextMessage(addr, null, part, piSend, null);
		}
	}

	@Override
	public final void close() {

	}

	@Override
	public final Addressable createAddress(String url) {
		Addressable message;
		// Only the exact strings "text" and "binary" are accepted; anything else throws
		// IllegalArgumentException carrying the url.
		if (url.equals("text")) {
			message = new TextMessageImpl();
		} else if (url.equals("binary")) {
			message = new DatagramImpl();
		} else {
			throw new IllegalArgumentException(url);
		}
		if (address != null) {
			message.setAddress(address);
		}
		return message;
	}

	private final static String SMS_SENT = "SMS_SENT";

	@Override
	public void onReceive(Context context,
	                      Intent intent) {
		if (intent.getAction().equals(SMS_SENT)) {
			// Any result code other than RESULT_OK counts as a failed send.
			if (getResultCode() == Activity.RESULT_OK) {
				sentResult = SENT_OK;
			} else {
				sentResult = SENT_FAIL;
			}
		}
	}

}
