// Plain stand-in for Google Maps for Android (com.google.android.maps), a map renderer that is
// not rebuilt; nothing leaves the machine. Something drawn over the map.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
