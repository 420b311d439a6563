// Plain stand-in for Google Maps for Android (com.google.android.maps), a map renderer that is
// not rebuilt; nothing leaves the machine. The activity that holds a MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
