package net.solnovia.solnovia_app;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Fetches the Top 50 channels, most listeners first as the feed orders them, marked featured.
 * Once cancelled, the callback is not told.
 */
class AirportsTask extends AsyncTask<Void, Void, ArrayList<Channel>> {
	private final ChannelLoadCallback callback;
	private final String url;
	private String error = null;

	AirportsTask(Context context, ChannelLoadCallback callback) {
		this.callback = callback;
		this.url = context.getString(R.string.top50Url);
	}

	@Override
	protected ArrayList<Channel> doInBackground(Void... params) {
		try {
			return FeedClient.parseChannels(FeedClient.get(url), false, true);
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
