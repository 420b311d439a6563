package net.solnovia.solnovia_app;

/**
 * A stream's status from PlaybackTask: on success the message is the status ("up" or "down"), on
 * failure the error text.
 */
public interface ElapsedTimeListener {
	void onStreamStatus(boolean success, String message);
}
