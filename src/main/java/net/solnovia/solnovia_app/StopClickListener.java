package net.solnovia.solnovia_app;

import android.view.View;

/**
 * The radio's Stop button: stops the player.
 */
class StopClickListener implements View.OnClickListener {
	private final RadioActivity activity;

	StopClickListener(RadioActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.playerService.stop();
	}
}
