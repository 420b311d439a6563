package net.solnovia.solnovia_app;

import java.util.ArrayList;

/**
 * The Top 50 list (Channels, most listeners first) from AirportsTask; on failure the list is null.
 */
public interface ChannelLoadCallback {
	void onListLoaded(boolean success, String error, ArrayList channels);
}
