/*
 * Finishes the Top50Activity given at construction when Cancel is pressed. The dialog itself is
 * not dismissed here.
 */
package net.solnovia.solnovia_app;

import android.content.DialogInterface;

/** Cancel: leaves the screen. */
public class Top50CancelListener implements DialogInterface.OnClickListener {
	private final Top50Activity activity;

	public Top50CancelListener(Top50Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
