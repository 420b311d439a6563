package net.solnovia.solnovia_app;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches a channel's frequencies from the given full URL, as Channels whose description is the
 * name ("descr") and mount the frequency ("freq"). Once cancelled, the callback is not told.
 */
class FrequenciesTask extends AsyncTask<Void, Void, ArrayList<Channel>> {
	private final FrequenciesCallback callback;
	private final String url;
	private String error = null;

	FrequenciesTask(Context context, FrequenciesCallback callback, String url) {
		this.callback = callback;
		this.url = url;
	}

	@Override
	protected ArrayList<Channel> doInBackground(Void... params) {
		try {
			JSONArray array = new JSONArray(FeedClient.get(url));
			ArrayList<Channel> frequencies = new ArrayList<Channel>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i).getJSONObject("frequency");
				Channel frequency = new Channel();
				frequency.description = FeedClient.text(item, "descr");
				frequency.mount = FeedClient.text(item, "freq");
				frequencies.add(frequency);
			}
			return frequencies;
		} catch (Exception e) {
			error = FeedClient.message(e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(ArrayList<Channel> frequencies) {
		callback.onFrequenciesResult(frequencies != null, error, frequencies);
	}
}
