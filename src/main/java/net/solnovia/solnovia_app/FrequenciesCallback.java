package net.solnovia.solnovia_app;

import java.util.ArrayList;

/**
 * A channel's frequencies from FrequenciesTask, as Channels whose description is the name and
 * mount the frequency; on failure the list is null.
 */
public interface FrequenciesCallback {
	void onFrequenciesResult(boolean success, String error, ArrayList frequencies);
}
