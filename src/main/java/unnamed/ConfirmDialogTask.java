/*
 * Builds and shows a confirmation dialog on the current activity. Its OK and Cancel handlers both
 * hold this task so they can reach its connection. The choice is passed back only through
 * AndroidMessageConnection.confirmResult and a notify on the connection object, never as a return
 * from run.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import com.belbero.g4dmjhcn.R;

import org.briviro.plugin.gcf.AndroidMessageConnection;

public final class ConfirmDialogTask implements Runnable {
    final AndroidMessageConnection connection;

    public ConfirmDialogTask(
        AndroidMessageConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void run() {
        Activity activity = AppRuntime2.getInstance().getEnvironment().getActivity();
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.inf_request_title);
        builder.setMessage(R.string.inf_request_message);
        builder.setPositiveButton(R.string.ok, new OkClickListener(this));
        builder.setNegativeButton(R.string.cancel,
            new CancelClickListener(this));
        // The back key and outside touches cannot close the dialog, so it ends through one of the
        // two buttons.
        builder.setCancelable(false);
        builder.create().show();
    }
}
