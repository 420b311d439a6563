package net.solnovia.solnovia_app;

import java.util.ArrayList;

/**
 * The HF channels from HfTask; on failure the list is null.
 */
public interface HfCallback {
	void onHfResult(boolean success, String error, ArrayList channels);
}
