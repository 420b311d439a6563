package net.solnovia.solnovia_app;

import android.os.AsyncTask;

/**
 * What the download service's feed tasks share: fetch runs on a background thread, and any
 * exception it throws gives a null result with its message in error. Once cancelled, onPostExecute
 * is not run, so the caller is not told.
 */
abstract class FeedTask<T> extends AsyncTask<Void, Void, T> {
	final String url;
	String error = null;

	FeedTask(String url) {
		this.url = url;
	}

	/** The result of the request to url. */
	abstract T fetch() throws Exception;

	@Override
	protected final T doInBackground(Void... params) {
		try {
			return fetch();
		} catch (Exception e) {
			error = FeedClient.message(e);
			return null;
		}
	}
}
