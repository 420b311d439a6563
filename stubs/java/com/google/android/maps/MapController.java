// Plain stand-in for Google Maps for Android (com.google.android.maps), a map renderer that is
// not rebuilt; nothing leaves the machine. Keeps the span and centre it is given, at once.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;
	private int latitudeSpanE6;
	private int longitudeSpanE6;
	private GeoPoint center = new GeoPoint(0, 0);

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public final void zoomToSpan(int latSpanE6, int lonSpanE6) {
		latitudeSpanE6 = latSpanE6;
		longitudeSpanE6 = lonSpanE6;
		mapView.invalidate();
	}

	public final void animateTo(GeoPoint point) {
		center = point;
		mapView.invalidate();
	}

	public final int getLatitudeSpanE6() {
		return latitudeSpanE6;
	}

	public final int getLongitudeSpanE6() {
		return longitudeSpanE6;
	}

	public final GeoPoint getCenter() {
		return center;
	}
}
