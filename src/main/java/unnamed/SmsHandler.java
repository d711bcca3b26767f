/*
 * Processes messages on the given looper for SmsReceiverService, with arg1 carrying the service
 * start id and obj the Intent. Intents with the SMS_RECEIVED action are passed to interceptSms.
 * Every message, whatever its action, then has its start id passed to finishStartingService.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.briviro.plugin.gcf.util.SmsReceiverService;

public final class SmsHandler extends Handler {
    final SmsReceiverService service;

    public SmsHandler(SmsReceiverService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(Message message) {
        Log.v("SMSRecv", "SMSReceiverService: handleMessage()");
        int serviceId = message.arg1;
        // obj must be an Intent; any other type throws ClassCastException here.
        Intent intent = (Intent)message.obj;
        String action = intent.getAction();
        if("android.provider.Telephony.SMS_RECEIVED".equals(action))
            SmsReceiverService.interceptSms(service, intent);
        SmsReceiverService.finishStartingService(service, serviceId);
    }
}
