/*
 * Dialog button handler that calls HFActivity.fetchHfChannels again, ignoring the button index, so
 * any button it is set on retries.
 */
package net.solnovia.solnovia_app;

import android.content.DialogInterface;

/** Retry: fetches the HF channels again. */
public class HfRetryListener implements DialogInterface.OnClickListener {
	private final HFActivity activity;

	public HfRetryListener(HFActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.fetchHfChannels();
	}
}
