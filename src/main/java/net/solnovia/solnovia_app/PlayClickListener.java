package net.solnovia.solnovia_app;

import android.view.View;

/**
 * The radio's Play button: plays the activity's channel.
 */
class PlayClickListener implements View.OnClickListener {
	private final RadioActivity activity;

	PlayClickListener(RadioActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.playChannel();
	}
}
