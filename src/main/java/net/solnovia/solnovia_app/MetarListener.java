package net.solnovia.solnovia_app;

/**
 * The METAR text of a channel from ChannelsTask: on success the error is null and the text may be
 * ""; on failure the text is null.
 */
public interface MetarListener {
	void onMetarResult(boolean success, String error, String metar);
}
