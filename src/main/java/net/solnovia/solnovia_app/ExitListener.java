/*
 * Dialog button handler that finishes MainActivity, ignoring which button index it receives.
 */
package net.solnovia.solnovia_app;

import android.content.DialogInterface;

/** Exit on MainActivity's load error. */
public class ExitListener implements DialogInterface.OnClickListener {
	private final MainActivity activity;

	public ExitListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
