/*
 * Cancel on the no-airports-in-range dialog: dismisses the dialog, then finishes the
 * NearbyActivity given at construction.
 */
package net.solnovia.solnovia_app;

import android.content.DialogInterface;

/** No airports in range, Cancel: leaves the screen. */
public class NoAirportsCancelListener implements DialogInterface.OnClickListener {
	/**
	 * The screen this button closes.
	 */
	private final NearbyActivity activity;

	public NoAirportsCancelListener(NearbyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
