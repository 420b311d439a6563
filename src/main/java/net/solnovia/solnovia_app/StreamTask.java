package net.solnovia.solnovia_app;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloads the airport diagram at the given full URL and saves it as fileName in getFilesDir();
 * the listener gets the file, or null when there is no diagram (404) or the download failed. Once
 * cancelled, the listener is not told.
 */
class StreamTask extends FeedTask<File> {
	private final DiagramListener listener;
	private final File file;

	StreamTask(Context context, DiagramListener listener, String url, String fileName) {
		super(url);
		this.listener = listener;
		this.file = new File(context.getFilesDir(), fileName);
	}

	@Override
	File fetch() throws Exception {
		byte[] diagram = FeedClient.getBytes(url);
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(diagram);
		} finally {
			out.close();
		}
		return file;
	}

	@Override
	protected void onPostExecute(File diagram) {
		if (diagram == null) {
			SolnoViaApp.getInstance().log.debug("Diagram %s not saved: %s", url, error);
		}
		listener.onDiagramDownloaded(diagram);
	}
}
