package net.solnovia.solnovia_app;

import android.content.DialogInterface;

/**
 * OK on the radio's stream-down alert: closes it.
 */
class StreamUnavailableListener implements DialogInterface.OnClickListener {

	StreamUnavailableListener(RadioActivity activity) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
