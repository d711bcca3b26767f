/*
 * Callback that receives each incoming SMS as a parsed SmsMessage.
 */
package unnamed;

import android.telephony.SmsMessage;

public interface SmsListener {
   void onSmsReceived(SmsMessage smsMessage);
}
