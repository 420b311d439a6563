/*
 * OK on the no-PDF-viewer alert opens a store search for PDF viewers. If no app handles the market
 * link, the error is only logged.
 */
package net.solnovia.solnovia_app;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * OK on the radio's no-PDF-viewer alert: offers PDF viewers from the store.
 */
class PdfMissingOkListener implements DialogInterface.OnClickListener {
	private final RadioActivity activity;

	PdfMissingOkListener(RadioActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			// A market: link needs a store app. Without one, startActivity throws
			// ActivityNotFoundException, which is caught below.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pdf viewer")));
		} catch (ActivityNotFoundException e) {
			activity.app.log.error("No store to offer a PDF viewer: %s", e.getMessage());
		}
	}
}
