package net.solnovia.solnovia_app;

/**
 * Told on the main thread each time the player's state changes.
 */
public interface PlayerStateListener {
	void onStateChanged(PlayerState oldState, PlayerState newState);
}
