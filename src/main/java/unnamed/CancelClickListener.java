/*
 * Cancel button handler for the confirmation dialog: records result 2 on AndroidMessageConnection,
 * wakes one thread waiting on the shared connection object, then dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import org.briviro.plugin.gcf.AndroidMessageConnection;

final class CancelClickListener implements
	android.content.DialogInterface.OnClickListener {
    final ConfirmDialogTask owner;

    CancelClickListener(ConfirmDialogTask confirmdialogtask) {
        owner = confirmdialogtask;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // notify needs the connection's monitor, and setting the result under the same lock makes
        // it visible to the thread that is woken.
        synchronized(owner.connection) {
            AndroidMessageConnection.confirmResult = 2;
            owner.connection.notify();
        }
        dialogInterface.dismiss();
    }
}
