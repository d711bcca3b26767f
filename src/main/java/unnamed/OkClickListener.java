/*
 * OK button handler for the confirmation dialog: on the positive button it records result 1 on
 * AndroidMessageConnection and, under the connection object's lock, wakes a thread waiting on it.
 */
package unnamed;

import android.content.DialogInterface;

import org.briviro.plugin.gcf.AndroidMessageConnection;

final class OkClickListener implements
	android.content.DialogInterface.OnClickListener {
    final ConfirmDialogTask owner;

    OkClickListener(ConfirmDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Other button codes are ignored.
        if(which == DialogInterface.BUTTON_POSITIVE)
            synchronized(owner.connection) {
                AndroidMessageConnection.confirmResult = 1;
                owner.connection.notify();
            }
    }
}
