package net.solnovia.solnovia_app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The radio's binding to the player service: hands the binder to RadioActivity.onServiceConnected.
 */
class PlayerServiceConnection implements ServiceConnection {
	private final RadioActivity activity;

	PlayerServiceConnection(RadioActivity activity) {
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
