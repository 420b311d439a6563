package net.solnovia.solnovia_app;

import java.util.ArrayList;

/**
 * The U.S. ARTCC channels from RadioTask; on failure the list is null.
 */
public interface ArtccLoadCallback {
	void onListLoaded(boolean success, String error, ArrayList channels);
}
