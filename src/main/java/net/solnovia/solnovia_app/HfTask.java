package net.solnovia.solnovia_app;

import android.content.Context;

import java.util.ArrayList;

/**
 * Fetches the HF channels, marked active (no radar, no diagram). Once cancelled, the callback is
 * not told.
 */
class HfTask extends FeedTask<ArrayList<Channel>> {
	private final HfCallback callback;

	HfTask(Context context, HfCallback callback) {
		super(context.getString(R.string.hfUrl));
		this.callback = callback;
	}

	@Override
	ArrayList<Channel> fetch() throws Exception {
		return FeedClient.parseChannels(FeedClient.get(url), true, false);
	}

	@Override
	protected void onPostExecute(ArrayList<Channel> channels) {
		callback.onHfResult(channels != null, error, channels);
	}
}
