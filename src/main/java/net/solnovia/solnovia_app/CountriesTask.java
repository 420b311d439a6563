package net.solnovia.solnovia_app;

import android.content.Context;

import org.json.JSONArray;

/**
 * Loads the feed's airports with their channels into the database, replacing the old list; a
 * failure leaves the old list. Once cancelled, the callback is not told.
 */
class CountriesTask extends FeedTask<Boolean> {
	private final DownloadCallback callback;
	private final DatabaseHelper dbHelper;

	CountriesTask(Context context, DownloadCallback callback) {
		super(context.getString(R.string.countriesUrl));
		this.callback = callback;
		this.dbHelper = SolnoViaApp.getInstance().dbHelper;
	}

	@Override
	Boolean fetch() throws Exception {
		dbHelper.replaceAll(new JSONArray(FeedClient.get(url)));
		return Boolean.TRUE;
	}

	@Override
	protected void onPostExecute(Boolean loaded) {
		callback.onDataLoaded(loaded != null, error);
	}
}
