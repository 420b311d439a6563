/*
 * Cancel on the no-location-provider dialog: dismisses the dialog, then finishes the
 * NearbyActivity given at construction.
 */
package net.solnovia.solnovia_app;

import android.content.DialogInterface;

/** No location provider, Cancel: leaves the screen. */
public class ProviderCancelListener implements DialogInterface.OnClickListener {
	/**
	 * The screen this button closes.
	 */
	private final NearbyActivity activity;

	public ProviderCancelListener(NearbyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
