// Plain stand-in for Google Maps for Android (com.google.android.maps), a map renderer that is
// not rebuilt; nothing leaves the machine. A point in microdegrees.
package com.google.android.maps;

public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public final int getLatitudeE6() {
		return latitudeE6;
	}

	public final int getLongitudeE6() {
		return longitudeE6;
	}
}
