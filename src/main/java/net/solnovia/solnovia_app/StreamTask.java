package net.solnovia.solnovia_app;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloads the airport diagram at the given full URL and saves it as fileName in getFilesDir();
 * the listener gets the file, or null when there is no diagram (404) or the download failed. Once
 * cancelled, the listener is not told.
 */
class StreamTask extends AsyncTask<Void, Void, File> {
	private final DiagramListener listener;
	private final String url;
	private final File file;

	StreamTask(Context context, DiagramListener listener, String url, String fileName) {
		this.listener = listener;
		this.url = url;
		this.file = new File(context.getFilesDir(), fileName);
	}

	@Override
	protected File doInBackground(Void... params) {
		try {
			byte[] diagram = FeedClient.getBytes(url);
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(diagram);
			} finally {
				out.close();
			}
			return file;
		} catch (Exception e) {
			SolnoViaApp.getInstance().log.debug("Diagram %s not saved: %s", url,
					FeedClient.message(e));
			return null;
		}
	}

	@Override
	protected void onPostExecute(File diagram) {
		listener.onDiagramDownloaded(diagram);
	}
}
