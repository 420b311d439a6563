// Plain stand-in for the Facebook Android SDK (com.facebook.android.Facebook), a sign-in and
// posting service that is not rebuilt: nothing leaves the machine. authorize signs in locally at
// once; posts to "me/feed" are kept in a list in this class, where a test can read them.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Facebook {
	/** What authorize reports to. */
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(Throwable e);

		void onCancel();
	}

	private static final List<String> posts = new ArrayList<String>();
	private boolean sessionValid;

	public Facebook(String appId) {
	}

	public final boolean isSessionValid() {
		return sessionValid;
	}

	public final void authorize(Activity activity, String[] permissions, DialogListener listener) {
		sessionValid = true;
		listener.onComplete(new Bundle());
	}

	/** Nothing to finish: authorize has already signed in. */
	public final void d() {
	}

	/** No sign-in activity is started, so there is no result to take. */
	public final void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** Keeps the message of a "me/feed" POST and answers its id. */
	public final String request(String graphPath, Bundle params, String httpMethod) {
		synchronized (posts) {
			posts.add(params.getString("message"));
			return "{\"id\":\"" + posts.size() + "\"}";
		}
	}

	/** The messages posted so far, oldest first. */
	public static List<String> getPosts() {
		synchronized (posts) {
			return new ArrayList<String>(posts);
		}
	}
}
