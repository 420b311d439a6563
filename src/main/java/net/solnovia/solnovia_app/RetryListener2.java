package net.solnovia.solnovia_app;

import android.content.DialogInterface;

/**
 * Retry on the radio's connection alert: asks the stream's status again.
 */
class RetryListener2 implements DialogInterface.OnClickListener {
	private final RadioActivity activity;

	RetryListener2(RadioActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.fetchStreamInfo();
	}
}
