package net.solnovia.solnovia_app;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Fetches the U.S. ARTCC channels, marked active (no radar, no diagram). Once cancelled, the
 * callback is not told.
 */
class RadioTask extends AsyncTask<Void, Void, ArrayList<Channel>> {
	private final ArtccLoadCallback callback;
	private final String url;
	private String error = null;

	RadioTask(Context context, ArtccLoadCallback callback) {
		this.callback = callback;
		this.url = context.getString(R.string.artccUrl);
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
		callback.onListLoaded(channels != null, error, channels);
	}
}
