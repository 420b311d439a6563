package net.solnovia.solnovia_app;

import android.content.DialogInterface;

/** No airports in range, OK: stays on the screen. */
public class NoAirportsOkListener implements DialogInterface.OnClickListener {

	public NoAirportsOkListener(NearbyActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
