package net.solnovia.solnovia_app;

import android.content.DialogInterface;

/**
 * Cancel on the radio's no-PDF-viewer alert: closes it.
 */
class PdfMissingCancelListener implements DialogInterface.OnClickListener {

	PdfMissingCancelListener(RadioActivity activity) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
