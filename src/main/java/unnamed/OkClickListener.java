package unnamed;

import android.content.DialogInterface;

import org.briviro.plugin.gcf.AndroidMessageConnection;

final class OkClickListener implements
	android.content.DialogInterface.OnClickListener {
    final ConfirmDialogTask owner;

    OkClickListener(ConfirmDialogTask confirmdialogtask) {
        owner = confirmdialogtask;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int which) {
        // -1 is DialogInterface.BUTTON_POSITIVE.
        if(which == -1)
            synchronized(owner.connection) {
                // 1 means accepted; the notify is under the connection's lock so the waiter sees
                // the result.
                AndroidMessageConnection.confirmResult = 1;
                owner.connection.notify();
            }
    }
}
