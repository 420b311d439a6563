package net.solnovia.solnovia_app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The radio's binding to the download service: hands the binder to RadioActivity.onServiceConnected.
 */
class DownloadServiceConnection implements ServiceConnection {
	private final RadioActivity activity;

	DownloadServiceConnection(RadioActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		activity.onServiceConnected(name, binder);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
	}
}
