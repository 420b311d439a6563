package net.solnovia.solnovia_app;

/**
 * While the player is PLAYING, reports the play time since playback started and runs again a
 * second later.
 */
class PollRunnable implements Runnable {
	private final SolnoViaPlayer player;

	PollRunnable(SolnoViaPlayer player) {
		this.player = player;
	}

	@Override
	public final void run() {
		if (player.state == PlayerState.PLAYING) {
			PlayerCallback callback = player.playbackCallback;
			if (callback != null) {
				callback.onPlaybackTime(System.currentTimeMillis() - player.playbackStartTime);
			}
			// One pending poll at most, even when PLAYING is reached again before this runs.
			SolnoViaApp.mainHandler.removeCallbacks(this);
			SolnoViaApp.mainHandler.postDelayed(this, 1000);
		}
	}
}
