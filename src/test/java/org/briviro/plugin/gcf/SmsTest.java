package org.briviro.plugin.gcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.belbero.g4dmjhcn.AppActivity;
import com.belbero.g4dmjhcn.R;

import java.io.InterruptedIOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.briviro.plugin.gcf.util.SmsReceiverService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppRuntime;
import unnamed.AppRuntime2;
import unnamed.MessageChannel;
import unnamed.TextAddressable;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {
    /** An SMS-DELIVER from 5550100 saying "hi". */
    private static final byte[] PDU = {0x00, 0x04, 0x07, (byte) 0x81, 0x55, 0x05, 0x01, (byte) 0xF0,
            0x00, 0x00, 0x42, 0x10, 0x10, 0x21, 0x00, 0x00, 0x00, 0x02, (byte) 0xE8, 0x34};

    /**
     * A fresh, fully set-up activity for each test; its application records service starts.
     */
    private AppActivity host;
    /**
     * Records the last text the default manager was asked to send; sent() polls it from the test
     * thread.
     */
    private ShadowSmsManager sms;

    @Before
    public void startApp() {
        host = Robolectric.buildActivity(AppActivity.class).setup().get();
        sms = shadowOf(SmsManager.getDefault());
        // Clears any earlier record, so a null here later means nothing was sent in this test;
        // rejectedConfirmDialogStopsTheSend relies on that.
        sms.clearLastSentTextMessageParams();
        // Robolectric has no SMS service to name the default subscription: give the manager one.
        ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
    }

    @After
    public void forgetConfirm() {
        // These fields are static, so they outlive a test unless reset here.
        AndroidMessageConnection.confirmRequired = false;
        AndroidMessageConnection.confirmResult = 0;
    }

    /** Sends "hello" to sms://5550100 on a thread of its own, as a MIDlet would. */
    private FutureTask<String> sendHello() throws Exception {
        // Only send runs on the worker thread, which leaves the test thread free to idle the main
        // looper and click dialogs while send waits.
        final MessageChannel connection =
                (MessageChannel) AppRuntime.display.openConnection("sms://5550100", 2, false);
        final TextAddressable message =
                (TextAddressable) connection.createAddress(MessageChannel.TEXT_MESSAGE);
        message.setText("hello");
        // A normal return becomes "sent" and an InterruptedIOException becomes "not sent"; any
        // other exception comes out of get as an ExecutionException.
        FutureTask<String> sending = new FutureTask<>(() -> {
            try {
                connection.send(message);
                return "sent";
            } catch (InterruptedIOException e) {
                return "not sent";
            }
        });
        new Thread(sending).start();
        return sending;
    }

    /** The text the manager was last asked to send, once the sending thread has got that far. */
    private ShadowSmsManager.TextSmsParams sent() throws Exception {
        // Polls at most 500 times at 10 ms, so about five seconds. If the send never reaches the
        // manager it returns null, and the caller then fails on a NullPointerException.
        for (int i = 0; i < 500 && sms.getLastSentTextMessageParams() == null; i++) {
            Thread.sleep(10);
        }
        return sms.getLastSentTextMessageParams();
    }

    /** The confirm dialog showing, once the send has shown it. */
    private AlertDialog confirmDialog() throws Exception {
        String title = host.getString(R.string.inf_request_title);
        for (int i = 0; i < 500; i++) {
            Thread.sleep(10);
            // Work the sending thread queued on the main looper runs only when it is idled, so the
            // dialog can appear only after this.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // isShowing skips the dismissed dialog of an earlier send, and the title match skips
            // any other dialog.
            if (latest != null && latest.isShowing() && title.equals(shadowOf(latest).getTitle().toString())) {
                return latest;
            }
        }
        // Returned after about five seconds with no match, so the caller's getButton fails.
        return null;
    }

    @Test
    public void textGoesOutAndSendReturnsOnTheSentBroadcast() throws Exception {
        FutureTask<String> sending = sendHello();
        ShadowSmsManager.TextSmsParams sent = sent();
        assertEquals("5550100", sent.getDestinationAddress());
        assertEquals("hello", sent.getText());
        // The text has reached the manager, but send must still be waiting for the sent result.
        assertFalse(sending.isDone());

        // Firing the sent PendingIntent with RESULT_OK, then idling to deliver it, is what
        // releases the sending thread.
        sent.getSentIntent().send(Activity.RESULT_OK);
        shadowOf(Looper.getMainLooper()).idle();
        // The timeout makes a hung send fail the test rather than block it.
        assertEquals("sent", sending.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void rejectedConfirmDialogStopsTheSend() throws Exception {
        AndroidMessageConnection.confirmRequired = true;
        FutureTask<String> sending = sendHello();
        confirmDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the click's handling, which ends the waiting send with InterruptedIOException.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("not sent", sending.get(5, TimeUnit.SECONDS));
        assertNull(sms.getLastSentTextMessageParams());

        // The next send asks again, and goes out when confirmed.
        sending = sendHello();
        // After the positive click is handled, the sending thread reaches the manager on its own;
        // sent() polls for that.
        confirmDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        sent().getSentIntent().send(Activity.RESULT_OK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sent", sending.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void arrivingSmsReachesTheListener() throws Exception {
        final SmsMessage[] received = new SmsMessage[1];
        final CountDownLatch arrived = new CountDownLatch(1);
        // The array and latch carry the message out of the listener, whatever thread calls it.
        AppRuntime2.getInstance().addSmsListener(message -> {
            received[0] = message;
            arrived.countDown();
        });
        // Clearing first makes getNextStartedService return the start caused by this broadcast.
        shadowOf(host.getApplication()).clearStartedServices();
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // Android's SMS_RECEIVED broadcast carries its PDUs as an Object[] of byte arrays under
        // "pdus".
        intent.putExtra("pdus", new Object[] {PDU});
        host.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric records the service start; Android would then start the service.
        Intent start = shadowOf(host.getApplication()).getNextStartedService();
        // Flags 0 and start id 1; this runs onStartCommand with the recorded intent, from which
        // the listener is reached.
        Robolectric.buildService(SmsReceiverService.class, start).create().startCommand(0, 1);
        assertTrue(arrived.await(5, TimeUnit.SECONDS));
        assertEquals("hi", received[0].getMessageBody());
        assertEquals("5550100", received[0].getOriginatingAddress());
    }
}
