package net.solnovia.solnovia_app;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches a channel's frequencies from the given full URL, as Channels whose description is the
 * name ("descr") and mount the frequency ("freq"). Once cancelled, the callback is not told.
 */
class FrequenciesTask extends FeedTask<ArrayList<Channel>> {
	private final FrequenciesCallback callback;

	FrequenciesTask(Context context, FrequenciesCallback callback, String url) {
		super(url);
		this.callback = callback;
	}

	@Override
	ArrayList<Channel> fetch() throws Exception {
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
	}

	@Override
	protected void onPostExecute(ArrayList<Channel> frequencies) {
		callback.onFrequenciesResult(frequencies != null, error, frequencies);
	}
}
