/*
 * Map screen showing the user's position and the nearby airports passed in by intent, framed so
 * every point is visible. onCreate reads the airport list and the user's coordinates and appends
 * the user as one more NearbyAirport. It then computes a latitude and longitude box in
 * microdegrees, zooms to its span and centres on its midpoint. Two buttons switch between standard
 * and satellite tiles; the choice is kept in app settings and reapplied on each resume.
 */
package net.solnovia.solnovia_app;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.Iterator;

public class MapNearbyActivity extends MapActivity implements View.OnClickListener {
	
	private MapController controller;
	private MapView mapView;
	private SolnoViaApp app;
	GeoPoint center;
	/**
	 * Holds NearbyAirport items; computeBounds casts every element, so nothing else may be stored
	 * here.
	 */
	ArrayList airports;
	private NearbyOverlay overlay;
	private MenuHelper menuHelper;

	/**
	 * Bounds start inverted, with the minimum high and the maximum low, so each point pulls them
	 * outward; at 181 degrees, the first point sets both longitude ends.
	 */
	private int minLatE6 = (int) (81.0 * 1E6);
	private int maxLatE6 = (int) (-81.0 * 1E6);
	private int minLonE6 = (int) (181.0 * 1E6);
	private int maxLonE6 = (int) (-181.0 * 1E6);
	private Button standardButton;
	private Button satelliteButton;
	
	/**
	 * Widens the four E6 bounds to cover every airport. Example: latitudes 40.5 and 41.0 give
	 * minLatE6 40500000 and maxLatE6 41000000, a span of 500000 and a midpoint of 40750000, which
	 * onCreate uses.
	 */
	private void computeBounds() {
		Iterator iterator = this.airports.iterator();
		while (iterator.hasNext()) {
			NearbyAirport airport = (NearbyAirport) iterator.next();
			// Degrees are scaled to microdegrees, the unit GeoPoint and zoomToSpan use; the int
			// cast truncates toward zero.
			int latTemp = (int) (airport.latitude * 1E6);
			int lonTemp = (int) (airport.longitude * 1E6);
			
			if (this.minLatE6 > latTemp) {
				this.minLatE6 = latTemp;
			}
			if (this.maxLatE6 < latTemp) {
				this.maxLatE6 = latTemp;
			}
			if (this.minLonE6 > lonTemp) {
				this.minLonE6 = lonTemp;
			}
			if (this.maxLonE6 < lonTemp) {
				this.maxLonE6 = lonTemp;
			}
		}
	}
	
	 /**
	  * The button for the active mode is disabled, so only the other mode can be picked;
	  * invalidate redraws the map with the new tiles.
	  */
	 private void updateMapType() {
		if (app.settings.isStandardMapMode()) {
			standardButton.setEnabled(false);
			satelliteButton.setEnabled(true);
			mapView.setSatellite(false);
		} else {
	        standardButton.setEnabled(true);
	        satelliteButton.setEnabled(false);
	    	mapView.setSatellite(true);
	    }
	    mapView.invalidate();
	 }
	
	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this; no route is drawn on this map.
		return false;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.map_standard_button:
	        {
				app.settings.setStandardMapMode(true);
	        	updateMapType();
	        	break;
	        }
	        case R.id.map_satellite_button:
	        {
	        	app.settings.setStandardMapMode(false);
	        	updateMapType();
	        	break;
	        }
	        default: {
	        	app.log.warn("Unknown button pressed in MapActivity with View %s", v);
	        }
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity);
	
		//for debug logging, and user preferences
    	app = SolnoViaApp.getInstance();
    	menuHelper = new MenuHelper();
		airports = getIntent().getParcelableArrayListExtra("solnovia_extra_info_nearby");
		// Missing coordinate extras default to 0.
		double latitude = getIntent().getDoubleExtra("solnovia_extra_info_mylat",0);
		double longitude = getIntent().getDoubleExtra("solnovia_extra_info_mylon",0);
		this.center = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		// The user's own position joins the list so the computed bounds include it.
		airports.add(new NearbyAirport(latitude,longitude));
		
        computeBounds();

        mapView = (MapView) findViewById(R.id.nearbyMapView);
        controller = mapView.getController();
        mapView.setBuiltInZoomControls(true);
        // Each span is max minus min in E6 units, and the centre is their integer midpoint.
        controller.zoomToSpan(this.maxLatE6 - this.minLatE6, this.maxLonE6 - this.minLonE6);
        controller.animateTo(new GeoPoint((maxLatE6 + minLatE6) / 2, (maxLonE6 + minLonE6) / 2));
        
        overlay = new NearbyOverlay(this);
		mapView.getOverlays().add(overlay);
		
        standardButton = (Button) findViewById(R.id.map_standard_button);
        satelliteButton = (Button) findViewById(R.id.map_satellite_button);
        standardButton.setOnClickListener(this);
        satelliteButton.setOnClickListener(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	return MenuHelper.handleItemSelected(this, item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return menuHelper.prepareMenu(this, menu);
	}
	
	@Override
	public void onResume() {
		super.onResume();
        // Runs on every resume, including right after onCreate, so the buttons and tiles match the
        // stored setting.
        updateMapType();
	}
}
