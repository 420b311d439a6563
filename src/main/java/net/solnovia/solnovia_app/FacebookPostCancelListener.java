package net.solnovia.solnovia_app;

import android.content.DialogInterface;

/**
 * Cancel on the radio's Facebook question: closes it.
 */
class FacebookPostCancelListener implements DialogInterface.OnClickListener {

	FacebookPostCancelListener(RadioActivity activity) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
