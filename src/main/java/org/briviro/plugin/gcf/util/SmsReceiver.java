package org.briviro.plugin.gcf.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each arriving SMS to SmsReceiverService, which passes it to the SMS listener.
 */
public class SmsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The same intent is retargeted, so its SMS extras reach the service. The broadcast result
		// code is added as "result".
		intent.setClass(context, SmsReceiverService.class);
		intent.putExtra("result", getResultCode());
		SmsReceiverService.beginStartingService(context, intent);
	}
}
