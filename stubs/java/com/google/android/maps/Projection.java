// Plain stand-in for Google Maps for Android (com.google.android.maps), a map renderer that is
// not rebuilt; nothing leaves the machine. Maps the controller's span, around its centre, linearly
// onto the view's width and height (north up).
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public final Point toPixels(GeoPoint in, Point out) {
		final MapController c = mapView.getController();
		// A span of 0 (a single point) is taken as 1 microdegree, so the point lands in the middle.
		final double latSpan = Math.max(1, c.getLatitudeSpanE6());
		final double lonSpan = Math.max(1, c.getLongitudeSpanE6());
		final int w = mapView.getWidth();
		final int h = mapView.getHeight();
		if (out == null) {
			out = new Point();
		}
		out.x = (int) Math.round(w / 2.0
				+ (in.getLongitudeE6() - c.getCenter().getLongitudeE6()) * w / lonSpan);
		out.y = (int) Math.round(h / 2.0
				- (in.getLatitudeE6() - c.getCenter().getLatitudeE6()) * h / latSpan);
		return out;
	}
}
