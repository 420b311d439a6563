package net.solnovia.solnovia_app;

import android.content.Context;

import java.util.ArrayList;

/**
 * Fetches the Top 50 channels, most listeners first as the feed orders them, marked featured.
 * Once cancelled, the callback is not told.
 */
class AirportsTask extends FeedTask<ArrayList<Channel>> {
	private final ChannelLoadCallback callback;

	AirportsTask(Context context, ChannelLoadCallback callback) {
		super(context.getString(R.string.top50Url));
		this.callback = callback;
	}

	@Override
	ArrayList<Channel> fetch() throws Exception {
		return FeedClient.parseChannels(FeedClient.get(url), false, true);
	}

	@Override
	protected void onPostExecute(ArrayList<Channel> channels) {
		callback.onListLoaded(channels != null, error, channels);
	}
}
