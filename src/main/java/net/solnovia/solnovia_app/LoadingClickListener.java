package net.solnovia.solnovia_app;

import android.view.View;

/**
 * The radio's button while connecting: stops the player.
 */
class LoadingClickListener implements View.OnClickListener {
	private final RadioActivity activity;

	LoadingClickListener(RadioActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.playerService.stop();
	}
}
