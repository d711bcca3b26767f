package unnamed;

import android.app.AlertDialog;
import android.view.View;

import org.briviro.plugin.device.MIDPDevice;

/**
 * Sets the title and view of the dialog and shows it, if a title is given.
 */
public final class ShowDialogTask implements Runnable
{
	final MIDPDevice device;
	final String title;
	final AlertDialog dialog;
	final View view;

	public ShowDialogTask(MIDPDevice device, String title, AlertDialog dialog, View view)
	{
		this.device = device;
		this.title = title;
		this.dialog = dialog;
		this.view = view;
	}

	@Override
	public final void run()
	{
		// With a null title nothing happens; the view is not attached and the dialog is not shown.
		if (title != null) {
			dialog.setTitle(title);
			dialog.setView(view);
			dialog.show();
		}
	}
}
