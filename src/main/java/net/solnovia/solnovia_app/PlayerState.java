package net.solnovia.solnovia_app;

/**
 * The player's states, in the order a stream passes through them.
 */
public enum PlayerState {
	IDLE, CONNECTING, BUFFERING, PLAYING, STOPPING
}
