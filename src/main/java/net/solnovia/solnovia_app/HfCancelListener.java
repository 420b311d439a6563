/*
 * Dialog button handler that finishes HFActivity whatever button index it is given, while
 * HfRetryListener fetches again instead.
 */
package net.solnovia.solnovia_app;

import android.content.DialogInterface;

/** Cancel: leaves the screen. */
public class HfCancelListener implements DialogInterface.OnClickListener {
	private final HFActivity activity;

	public HfCancelListener(HFActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
