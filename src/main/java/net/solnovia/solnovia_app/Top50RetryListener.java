/*
 * Calls Top50Activity.loadList when Retry is pressed, so the list is fetched again from the
 * activity it was built with.
 */
package net.solnovia.solnovia_app;

import android.content.DialogInterface;

/** Retry: loads the Top 50 again. */
public class Top50RetryListener implements DialogInterface.OnClickListener {
	private final Top50Activity activity;

	public Top50RetryListener(Top50Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.loadList();
	}
}
