package net.solnovia.solnovia_app;

import android.content.DialogInterface;

/**
 * OK on the radio's no-diagram alert: closes it.
 */
class NoDiagramOkListener implements DialogInterface.OnClickListener {

	NoDiagramOkListener(RadioActivity activity) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
