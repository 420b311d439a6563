package net.solnovia.solnovia_app;

import android.content.Context;

import java.util.ArrayList;

/**
 * Fetches the U.S. ARTCC channels, marked active (no radar, no diagram). Once cancelled, the
 * callback is not told.
 */
class RadioTask extends FeedTask<ArrayList<Channel>> {
	private final ArtccLoadCallback callback;

	RadioTask(Context context, ArtccLoadCallback callback) {
		super(context.getString(R.string.artccUrl));
		this.callback = callback;
	}

	@Override
	ArrayList<Channel> fetch() throws Exception {
		return FeedClient.parseChannels(FeedClient.get(url), true, false);
	}

	@Override
	protected void onPostExecute(ArrayList<Channel> channels) {
		callback.onListLoaded(channels != null, error, channels);
	}
}
