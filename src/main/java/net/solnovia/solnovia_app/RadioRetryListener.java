package net.solnovia.solnovia_app;

import android.content.DialogInterface;

/**
 * Retry on the radio's connection alert: asks the stream's status again.
 */
class RadioRetryListener implements DialogInterface.OnClickListener {
	private final RadioActivity activity;

	RadioRetryListener(RadioActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.fetchStreamInfo();
	}
}
