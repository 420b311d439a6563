/*
 * Dialog button handler that calls FrequenciesActivity.fetchFrequencies again, ignoring the button
 * index, so any button it is set on retries.
 */
package net.solnovia.solnovia_app;

import android.content.DialogInterface;

/** Retry: fetches the frequencies again. */
public class FrequenciesRetryListener implements DialogInterface.OnClickListener {
	private final FrequenciesActivity activity;

	public FrequenciesRetryListener(FrequenciesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.fetchFrequencies();
	}
}
