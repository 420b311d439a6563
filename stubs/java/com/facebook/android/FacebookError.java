// Plain stand-in for the Facebook Android SDK's FacebookError (com.facebook.android); nothing
// leaves the machine. Only the message is read by the app, so type and code are not kept.
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}

	public FacebookError(String message, String type, int code) {
		super(message);
	}
}
