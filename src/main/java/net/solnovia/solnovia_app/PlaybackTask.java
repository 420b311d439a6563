package net.solnovia.solnovia_app;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;

/**
 * Fetches the status ("up" or "down") of the stream with the given mount name. Once cancelled,
 * the listener is not told.
 */
class PlaybackTask extends AsyncTask<Void, Void, String> {
	private final ElapsedTimeListener listener;
	private final String url;
	private String error = null;

	PlaybackTask(Context context, ElapsedTimeListener listener, String mountName) {
		this.listener = listener;
		this.url = context.getString(R.string.statusUrl) + mountName;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			JSONArray array = new JSONArray(FeedClient.get(url));
			return array.getJSONObject(0).getJSONObject("channel").getString("status");
		} catch (Exception e) {
			error = FeedClient.message(e);
			return null;
		}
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
