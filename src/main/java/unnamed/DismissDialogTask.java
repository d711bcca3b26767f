/*
 * Runnable that closes the given AlertDialog; it stores the device, but run uses only the dialog.
 */
package unnamed;

import android.app.AlertDialog;

import org.briviro.plugin.device.MIDPDevice;

/**
 * Dismisses the dialog.
 */
public final class DismissDialogTask implements Runnable
{
	final MIDPDevice device;
	final AlertDialog dialog;

	public DismissDialogTask(MIDPDevice device, AlertDialog dialog)
	{
		this.device = device;
		this.dialog = dialog;
	}

	@Override
	public final void run()
	{
		dialog.dismiss();
	}
}
