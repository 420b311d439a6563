// Plain stand-in for Crashlytics (crash reporting, com.crashlytics.android): it reports nothing,
// nothing leaves the machine; it only keeps the user identifier it is given.
package com.crashlytics.android;

public class Crashlytics {
	private static String userIdentifier;

	public static void setUserIdentifier(String identifier) {
		userIdentifier = identifier;
	}
}
