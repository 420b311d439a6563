package net.solnovia.solnovia_app;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;

/**
 * Loads the feed's airports with their channels into the database, replacing the old list; a
 * failure leaves the old list. Once cancelled, the callback is not told.
 */
class CountriesTask extends AsyncTask<Void, Void, Boolean> {
	private final DownloadCallback callback;
	private final String url;
	private final DatabaseHelper dbHelper;
	private String error = null;

	CountriesTask(Context context, DownloadCallback callback) {
		this.callback = callback;
		this.url = context.getString(R.string.countriesUrl);
		this.dbHelper = SolnoViaApp.getInstance().dbHelper;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			dbHelper.replaceAll(new JSONArray(FeedClient.get(url)));
			return Boolean.TRUE;
		} catch (Exception e) {
			error = FeedClient.message(e);
			return Boolean.FALSE;
		}
	}

	@Override
	protected void onPostExecute(Boolean loaded) {
		callback.onDataLoaded(loaded.booleanValue(), error);
	}
}
