package net.solnovia.solnovia_app;

import android.content.DialogInterface;

/** Retry on MainActivity's load error: loads the data again. */
public class RetryListener implements DialogInterface.OnClickListener {
	private final MainActivity activity;

	public RetryListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.loadData();
	}
}
