package net.solnovia.solnovia_app;

/**
 * Made by SolnoViaPlayer.setState before the field changes, so the old state is taken here, at
 * construction, and posted to the main handler after it.
 */
class StateChangeRunnable implements Runnable {
	private final SolnoViaPlayer player;
	private final PlayerState oldState;
	private final PlayerState newState;

	StateChangeRunnable(SolnoViaPlayer player, PlayerState newState) {
		this.player = player;
		this.oldState = player.state;
		this.newState = newState;
	}

	@Override
	public final void run() {
		PlayerCallback callback = player.playbackCallback;
		if (callback != null) {
			callback.onStateChanged(oldState, newState);
		}
	}
}
