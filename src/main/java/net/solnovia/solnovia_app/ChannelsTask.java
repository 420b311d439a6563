package net.solnovia.solnovia_app;

import android.content.Context;

import org.json.JSONArray;

/**
 * Fetches the METAR text of the channel with the given mount name: the "metadata" of the first
 * channel in the answer, "" when there is none. Once cancelled, the listener is not told.
 */
class ChannelsTask extends FeedTask<String> {
	private final MetarListener listener;

	ChannelsTask(Context context, MetarListener listener, String mountName) {
		super(context.getString(R.string.metarUrl) + mountName);
		this.listener = listener;
	}

	@Override
	String fetch() throws Exception {
		JSONArray array = new JSONArray(FeedClient.get(url));
		String metar = null;
		if (array.length() > 0) {
			metar = FeedClient.text(array.getJSONObject(0).getJSONObject("channel"), "metadata");
		}
		return metar != null ? metar : "";
	}

	@Override
	protected void onPostExecute(String metar) {
		listener.onMetarResult(metar != null, error, metar);
	}
}
