package net.solnovia.solnovia_app;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;

/**
 * Fetches the METAR text of the channel with the given mount name: the "metadata" of the first
 * channel in the answer, "" when there is none. Once cancelled, the listener is not told.
 */
class ChannelsTask extends AsyncTask<Void, Void, String> {
	private final MetarListener listener;
	private final String url;
	private String error = null;

	ChannelsTask(Context context, MetarListener listener, String mountName) {
		this.listener = listener;
		this.url = context.getString(R.string.metarUrl) + mountName;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			JSONArray array = new JSONArray(FeedClient.get(url));
			String metar = null;
			if (array.length() > 0) {
				metar = FeedClient.text(array.getJSONObject(0).getJSONObject("channel"), "metadata");
			}
			return metar != null ? metar : "";
		} catch (Exception e) {
			error = FeedClient.message(e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String metar) {
		listener.onMetarResult(metar != null, error, metar);
	}
}
