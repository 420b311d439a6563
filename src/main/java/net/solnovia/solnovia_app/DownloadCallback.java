package net.solnovia.solnovia_app;

/**
 * Told on the main thread when CountriesTask has stored the airport list, or why it could not.
 */
public interface DownloadCallback {
	void onDataLoaded(boolean success, String error);
}
