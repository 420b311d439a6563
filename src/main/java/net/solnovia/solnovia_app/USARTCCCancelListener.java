/*
 * Finishes the USARTCCActivity given at construction when Cancel is pressed. The dialog itself is
 * not dismissed here.
 */
package net.solnovia.solnovia_app;

import android.content.DialogInterface;

/** Cancel: leaves the screen. */
public class USARTCCCancelListener implements DialogInterface.OnClickListener {
	private final USARTCCActivity activity;

	public USARTCCCancelListener(USARTCCActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
