/*
 * Shows a weather radar page in a WebView for the station named in the launching Intent. onCreate
 * sets the title from the "solnovia_extra_info_desc" extra. It then builds the URL from the
 * radarUrl string resource plus the radar code, which is taken from the
 * "solnovia_extra_info_mount" extra. The back key steps back through the WebView's history before
 * it leaves the activity.
 */
package net.solnovia.solnovia_app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

public class RadarActivity extends Activity {
	
	/** Fields **/
	
	private SolnoViaApp 	app;
	private MenuHelper 	menuHelper;
	private WebView 	webView;
	
	/** Methods **/
	
	@Override
	public void onCreate(Bundle instance) {
		super.onCreate(instance);
		setContentView(R.layout.webview);
		
		// Get data from the intent
		Bundle extras = getIntent().getExtras();
		app = SolnoViaApp.getInstance();
		menuHelper = new MenuHelper();

		String description = extras.getString("solnovia_extra_info_desc");
		TextView webViewTitle = (TextView) findViewById(R.id.WebViewTitle);
		webViewTitle.setText(description);
		String radarCode = extras.getString("solnovia_extra_info_mount");
		// Pull out the radar code, everything after the last /
		radarCode = radarCode.substring(radarCode.lastIndexOf("/")+1);
		String radarLink = app.getString(R.string.radarUrl)+radarCode;
		app.log.debug("WX Radar URL: %s", radarLink);
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webView.loadUrl(radarLink);
		webView.setWebViewClient(new RadarWebViewClient(this));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		return MenuHelper.handleItemSelected(this, menuItem);
	}
		
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return menuHelper.prepareMenu(this, menu);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back navigates inside the page history while there is any; once that history is used up,
		// the default back handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			result = true;
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
