package net.solnovia.solnovia_app;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Fetches the HF channels, marked active (no radar, no diagram). Once cancelled, the callback is
 * not told.
 */
class HfTask extends AsyncTask<Void, Void, ArrayList<Channel>> {
	private final HfCallback callback;
	private final String url;
	private String error = null;

	HfTask(Context context, HfCallback callback) {
		this.callback = callback;
		this.url = context.getString(R.string.hfUrl);
	}

	@Override
	protected ArrayList<Channel> doInBackground(Void... params) {
		try {
			return FeedClient.parseChannels(FeedClient.get(url), true, false);
		} catch (Exception e) {
			error = FeedClient.message(e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(ArrayList<Channel> channels) {
		callback.onHfResult(channels != null, error, channels);
	}
}
