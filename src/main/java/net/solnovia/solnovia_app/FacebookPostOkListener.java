package net.solnovia.solnovia_app;

import android.content.DialogInterface;

/**
 * OK on the radio's Facebook question: posts if signed in, else signs in, which posts.
 */
class FacebookPostOkListener implements DialogInterface.OnClickListener {
	private final RadioActivity activity;

	FacebookPostOkListener(RadioActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (activity.facebook.isSessionValid()) {
			RadioActivity.postToFacebook(activity, activity.shareText());
		} else {
			activity.loginFacebook();
		}
	}
}
