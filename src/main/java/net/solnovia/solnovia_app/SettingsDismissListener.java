package net.solnovia.solnovia_app;

import android.content.DialogInterface;

/** Closes the not-a-number alert; nothing is saved. */
public class SettingsDismissListener implements DialogInterface.OnClickListener {

	public SettingsDismissListener(SettingsActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
