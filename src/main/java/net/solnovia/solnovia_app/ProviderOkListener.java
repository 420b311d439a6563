package net.solnovia.solnovia_app;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * No location provider, OK: opens the location settings; NearbyActivity.onActivityResult
 * answers request code 0 with a fresh fix.
 */
public class ProviderOkListener implements DialogInterface.OnClickListener {
	private final NearbyActivity activity;

	public ProviderOkListener(NearbyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
	}
}
