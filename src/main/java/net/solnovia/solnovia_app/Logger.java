/*
 * Formats each message with String.format and hands it to the matching android.util.Log level
 * under the tag "SolnoVia".
 */
package net.solnovia.solnovia_app;

import android.util.Log;

/**
 * app.log: printf-style messages onto android.util.Log under one tag.
 */
public class Logger {
	private static final String TAG = "SolnoVia";

	public final void debug(String format, Object... args) {
		// Formatting runs even when this level is filtered out, and a format that does not match
		// its arguments throws IllegalFormatException.
		Log.d(TAG, String.format(format, args));
	}

	public final void info(String format, Object... args) {
		Log.i(TAG, String.format(format, args));
	}

	public final void warn(String format, Object... args) {
		Log.w(TAG, String.format(format, args));
	}

	public final void error(String format, Object... args) {
		Log.e(TAG, String.format(format, args));
	}
}
