package net.solnovia.solnovia_app;

/**
 * Asks for the channel's METAR again.
 */
class MetarRefreshRunnable implements Runnable {
	private final RadioActivity activity;

	MetarRefreshRunnable(RadioActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.requestMetar();
	}
}
