package net.solnovia.solnovia_app;

import android.content.DialogInterface;

/**
 * Exit on the radio's connection alert: leaves the radio.
 */
class RadioExitListener implements DialogInterface.OnClickListener {
	private final RadioActivity activity;

	RadioExitListener(RadioActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
