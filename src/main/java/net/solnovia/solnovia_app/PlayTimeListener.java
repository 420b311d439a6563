package net.solnovia.solnovia_app;

/**
 * Told on the main thread, about once a second while playing, how long playback has run.
 */
public interface PlayTimeListener {
	void onPlaybackTime(long timeMillis);
}
