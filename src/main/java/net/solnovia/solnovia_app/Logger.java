package net.solnovia.solnovia_app;

import android.util.Log;

/**
 * app.log: printf-style messages onto android.util.Log under one tag.
 */
public class Logger {
	private static final String TAG = "SolnoVia";

	public final void debug(String format, Object... args) {
		Log.d(TAG, format(format, args));
	}

	public final void info(String format, Object... args) {
		Log.i(TAG, format(format, args));
	}

	public final void warn(String format, Object... args) {
		Log.w(TAG, format(format, args));
	}

	public final void error(String format, Object... args) {
		Log.e(TAG, format(format, args));
	}

	/** Text without arguments is logged as it is, so a literal '%' in it is kept. */
	private static String format(String format, Object[] args) {
		return args.length == 0 ? format : String.format(format, args);
	}
}
