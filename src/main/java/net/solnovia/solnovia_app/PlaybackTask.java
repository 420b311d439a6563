package net.solnovia.solnovia_app;

import android.content.Context;

import org.json.JSONArray;

/**
 * Fetches the status ("up" or "down") of the stream with the given mount name. Once cancelled,
 * the listener is not told.
 */
class PlaybackTask extends FeedTask<String> {
	private final ElapsedTimeListener listener;

	PlaybackTask(Context context, ElapsedTimeListener listener, String mountName) {
		super(context.getString(R.string.statusUrl) + mountName);
		this.listener = listener;
	}

	@Override
	String fetch() throws Exception {
		JSONArray array = new JSONArray(FeedClient.get(url));
		return array.getJSONObject(0).getJSONObject("channel").getString("status");
	}

	@Override
	protected void onPostExecute(String status) {
		if (status != null) {
			listener.onStreamStatus(true, status);
		} else {
			listener.onStreamStatus(false, error);
		}
	}
}
