/*
 * Dialog button handler that finishes FrequenciesActivity whatever button index it gets, so the
 * user leaves instead of fetching again.
 */
package net.solnovia.solnovia_app;

import android.content.DialogInterface;

/** Cancel: leaves the screen. */
public class FrequenciesCancelListener implements DialogInterface.OnClickListener {
	private final FrequenciesActivity activity;

	public FrequenciesCancelListener(FrequenciesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
