/*
 * Receives RadioActivity's Facebook sign-in result. Success posts the share text, while errors and
 * cancellation are only logged.
 */
package net.solnovia.solnovia_app;

import android.os.Bundle;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Facebook sign-in from the radio: once signed in, posts the share text.
 */
class FacebookLoginListener implements Facebook.DialogListener {
	private final RadioActivity activity;

	FacebookLoginListener(RadioActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onComplete(Bundle values) {
		// The returned values are not read, and shareText is only built at this point, after
		// sign-in.
		RadioActivity.postToFacebook(activity, activity.shareText());
	}

	@Override
	public final void onFacebookError(FacebookError e) {
		// Only the message is logged, and no new sign-in is attempted.
		activity.app.log.error("Facebook Error: %s", e.getMessage());
	}

	@Override
	public final void onError(Throwable e) {
		activity.app.log.error("Facebook Error: %s", e.getMessage());
	}

	@Override
	public final void onCancel() {
		activity.app.log.debug("Facebook login cancelled");
	}
}
