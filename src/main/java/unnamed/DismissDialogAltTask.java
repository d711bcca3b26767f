package unnamed;

import android.app.AlertDialog;

import org.briviro.plugin.device.MIDPDevice;

/**
 * Dismisses the dialog.
 */
public final class DismissDialogAltTask implements Runnable
{
	final MIDPDevice device;
	final AlertDialog dialog;

	public DismissDialogAltTask(MIDPDevice device, AlertDialog dialog)
	{
		this.device = device;
		this.dialog = dialog;
	}

	@Override
	public final void run()
	{
		// Same effect as DismissDialogTask; the device reference is not used.
		dialog.dismiss();
	}
}
