/*
 * Calls USARTCCActivity.loadList when Retry is pressed, so the channels are fetched again from the
 * activity it was built with.
 */
package net.solnovia.solnovia_app;

import android.content.DialogInterface;

/** Retry: loads the ARTCC channels again. */
public class USARTCCRetryListener implements DialogInterface.OnClickListener {
	private final USARTCCActivity activity;

	public USARTCCRetryListener(USARTCCActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.loadList();
	}
}
