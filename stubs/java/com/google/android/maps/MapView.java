// Plain stand-in for Google Maps for Android (com.google.android.maps), a map renderer that is
// not rebuilt; nothing leaves the machine. Draws no map: it keeps the span, centre (in its
// controller) and mode it is given and draws its overlays.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private boolean satellite;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final MapController getController() {
		return controller;
	}

	/** No zoom controls are drawn. */
	public final void setBuiltInZoomControls(boolean on) {
	}

	public final void setSatellite(boolean on) {
		satellite = on;
	}

	public final boolean isSatellite() {
		return satellite;
	}

	public final List<Overlay> getOverlays() {
		return overlays;
	}

	public final Projection getProjection() {
		return new Projection(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}
}
