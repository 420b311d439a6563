package net.solnovia.solnovia_app;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps the radar page's links in RadarActivity's WebView, so Back can step through them. */
public class RadarWebViewClient extends WebViewClient {

	public RadarWebViewClient(RadarActivity activity) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
