package net.solnovia.solnovia_app;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * Marks each of the activity's airports on the map with a dot and its ICAO. The user's own
 * position is the entry with an empty ICAO: a blue dot labelled with its description.
 */
class NearbyOverlay extends Overlay {

	private final MapNearbyActivity activity;
	private final float radius;
	private final Paint airportPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Point point = new Point();

	NearbyOverlay(MapNearbyActivity activity) {
		this.activity = activity;
		float density = activity.getResources().getDisplayMetrics().density;
		this.radius = 5 * density;
		airportPaint.setColor(Color.RED);
		myPaint.setColor(Color.BLUE);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(14 * density);
	}

	@Override
	public final void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Markers cast no shadow; only the second pass draws.
		if (shadow) {
			return;
		}
		for (Object item : activity.airports) {
			NearbyAirport airport = (NearbyAirport) item;
			// Microdegrees, as MapNearbyActivity computes its bounds.
			GeoPoint geo = new GeoPoint((int) (airport.latitude * 1E6), (int) (airport.longitude * 1E6));
			mapView.getProjection().toPixels(geo, point);
			boolean mine = airport.icao.length() == 0;
			canvas.drawCircle(point.x, point.y, radius, mine ? myPaint : airportPaint);
			String label = mine ? airport.description : airport.icao;
			canvas.drawText(label, point.x + 2 * radius, point.y + radius, textPaint);
		}
	}
}
