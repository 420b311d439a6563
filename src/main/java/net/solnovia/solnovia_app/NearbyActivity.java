/*
 * Lists airports within a user-set radius of the device's location and lets the user open one or
 * see them all on a map. onResume reads the radius setting and calls refreshLocation, which either
 * reuses a last known fix under ten minutes old or shows a spinner and registers this activity as
 * a LocationListener, after which onLocationChanged takes a single fix and unregisters. Both paths
 * run loadNearbyAirports, which fills nearbyAirports, and then showAirports, which binds that list
 * to the ListView. The list click and the map button both read nearbyAirports, myLatitude and
 * myLongitude.
 */
package net.solnovia.solnovia_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearbyActivity extends ListActivity implements View.OnClickListener, LocationListener {

	/** Fields **/

	private SolnoViaApp 		app;
	private MenuHelper 		menuHelper;
	private LocationManager locationManager;
	private ProgressDialog	progressDialog;
	/**
	 * Holds whichever alert is showing, either the no-provider prompt or the no-airports prompt,
	 * so onPause can dismiss it.
	 */
	AlertDialog				alertDialog;

	private TextView		titleView;
	private Button			refreshButton;
	private Button			mapButton;
	private String			rangeText;
	/**
	 * Search radius in whole km, parsed from rangeText in onResume; airports farther away than
	 * this are left out of the list.
	 */
	private int				rangeKm;

	/**
	 * Coordinates of the last fix used, handed to the map screen; they stay 0 until a fix has been
	 * taken.
	 */
	private double			myLatitude;
	private double			myLongitude;

	/**
	 * Raw list of NearbyAirport, indexed by list position in onListItemClick and sent as a
	 * parcelable extra; loadNearbyAirports replaces it with a new list rather than refilling it.
	 */
	private ArrayList 		nearbyAirports;

	/** Methods **/

	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, NearbyActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Picks the best enabled provider, with no need for altitude, bearing or speed. When
	 * forceRefresh is false, a fix under ten minutes old is used at once; otherwise a progress
	 * dialog waits for onLocationChanged. If no provider is enabled, an alert is shown instead.
	 */
	private void refreshLocation(boolean forceRefresh) {
		// Coming back from the location settings runs onActivityResult, then onResume: each asks
		// for a fix, and the first spinner would stay up for good. Only one is kept.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		Criteria locationCriteria = new Criteria();
		locationCriteria.setCostAllowed(true);
		locationCriteria.setAltitudeRequired(false);
		locationCriteria.setBearingRequired(false);
		locationCriteria.setSpeedRequired(false);
		// The true flag restricts the choice to enabled providers, so null here means none is on.
		String bestProvider = locationManager.getBestProvider(locationCriteria, true);
		app.log.debug("Best available location provider that is enabled: %s", bestProvider);
		if (bestProvider != null) {
			Location myLocation = locationManager.getLastKnownLocation(bestProvider);
			if (myLocation != null) {
				// For example, a fix taken 700000 ms ago exceeds 600000 ms (ten minutes) and
				// triggers a new request.
				long timeDelta = System.currentTimeMillis() - myLocation.getTime();
				// A last known location older than 10 minutes, or a manual refresh, asks for a new fix
				if (timeDelta > 600000 || forceRefresh) {
					progressDialog = DialogHelper.createProgressDialog(NearbyActivity.this, getString(R.string.please_wait), getString(R.string.retrieving_location)+" "+rangeText+" "+getString(R.string.nearby_km));
					progressDialog.show();
					// Asks for updates at most every 600000 ms with no minimum distance;
					// onLocationChanged removes the listener after the first fix.
					locationManager.requestLocationUpdates(bestProvider, 600000, 0, NearbyActivity.this);
					app.log.debug("Last location update was more than 10 minutes ago or refresh was pressed. Using %s and listening for update", bestProvider);
				}
				else {
					updateLocation(myLocation);
					loadNearbyAirports(myLocation);
					showAirports();
				}

			}
			else {
				progressDialog = DialogHelper.createProgressDialog(NearbyActivity.this, getString(R.string.please_wait), getString(R.string.retrieving_location)+" "+rangeText+" "+getString(R.string.nearby_km));
				progressDialog.show();
				locationManager.requestLocationUpdates(bestProvider, 600000, 0, NearbyActivity.this);
				app.log.debug("No known last location. Update needed. Using %s", bestProvider);
			}
		}
		else {
			app.log.debug("Location Provider %s is disabled", bestProvider);
			// The alert is not cancelable, so the user has to choose one of its two buttons.
			AlertDialog.Builder bldr = new AlertDialog.Builder(this);
			bldr.setTitle(R.string.noLocationProviderTitle);
			bldr.setMessage(R.string.noLocationProviderBody);
			bldr.setCancelable(false);
			bldr.setPositiveButton(getString(R.string.ok), new ProviderOkListener(this));
			bldr.setNegativeButton(getString(R.string.cancel), new ProviderCancelListener(this));
			alertDialog = bldr.create();
			alertDialog.show();
		}
	}

	/**
	 * Only stores the coordinates; a null location keeps the previous values.
	 */
	private void updateLocation(Location location) {
		if (location != null) {
			myLatitude = location.getLatitude();
			myLongitude = location.getLongitude();
			String myLoc = "Lat: "+myLatitude+"  Long: "+myLongitude;
			app.log.debug("Location: %s", myLoc);
		}
		else {
			app.log.debug("Last known location is unknown, getting new location");
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		app.log.debug("Location Provider disabled: %s", provider);

	}

	@Override
	public void onProviderEnabled(String provider) {
		app.log.debug("Location Provider enabled: %s", provider);

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		app.log.debug("Location Provider status changed: %s   status = S%s  extras = %s", provider, status, extras);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 forces a fresh fix rather than reusing an older last known location.
		if (requestCode == 0) {
			refreshLocation(true);
		}
	}

	@Override
	public void onClick(View clicked) {
		switch (clicked.getId()) {
	
		case R.id.nearby_refresh_button:
			refreshLocation(true);
			break;

		case R.id.nearby_map_button:
			Intent mapIntent = new Intent(this, MapNearbyActivity.class);
			// Before any fix the list is empty and both coordinates are 0.
			mapIntent.putParcelableArrayListExtra("solnovia_extra_info_nearby", nearbyAirports);
			mapIntent.putExtra("solnovia_extra_info_mylat", myLatitude);
			mapIntent.putExtra("solnovia_extra_info_mylon", myLongitude);
			startActivity(mapIntent);
			break;
	
		default:
			app.log.warn("Unknown button pressed in NearbyActivity with View %s", clicked);
			break;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View itemView, int position, long id) {
		super.onListItemClick(listView, itemView, position, id);
		// The position indexes nearbyAirports directly because showAirports builds the adapter
		// rows in the same order.
		ChannelsActivity.launch(this, ((NearbyAirport) nearbyAirports.get(position)).icao);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_activity);
		app = SolnoViaApp.getInstance();
		menuHelper = new MenuHelper();
		// Starts empty so that the map button works before any fix arrives.
		nearbyAirports = new ArrayList();

		titleView = (TextView) findViewById(R.id.NearbyTitle);
		titleView.setText(getString(R.string.nearby));

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		app.log.debug("Available Location Providers:  %s", locationManager.getAllProviders().toString());

		refreshButton = (Button) findViewById(R.id.nearby_refresh_button);
		mapButton = (Button) findViewById(R.id.nearby_map_button);

		refreshButton.setOnClickListener(this);
		mapButton.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the menu show; MenuHelper.prepareMenu fills it each time it opens.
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
	public void onLocationChanged(Location location) {
		progressDialog.dismiss();
		// Same sequence as the cached-fix branch of refreshLocation: store coordinates, filter
		// airports, then bind the list.
		updateLocation(location);
		loadNearbyAirports(location);
		showAirports();
		// Only a single location fix is needed
		locationManager.removeUpdates(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Stops listening while paused; onResume asks for a location again.
		locationManager.removeUpdates(this);
		// Both dialogs are dismissed so that none stays up while the activity is not shown.
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		rangeText = app.settings.getNearbySearch();
		try {
			// A setting of " 50.7 " is trimmed, parsed to 50.7 and cast to 50; text such as "abc"
			// falls back to 100 km.
			rangeKm = (int) Float.parseFloat(rangeText.trim());
		} catch (NumberFormatException e) {
			app.log.error("Could not convert distance %s to int, reverting to 100 km default", rangeText);
			rangeKm = 100;
			rangeText = "100";
		}
		titleView.setText(getString(R.string.nearby_title)+" "+rangeKm+" "+getString(R.string.nearby_km));
		// Passing false lets a recent cached fix be reused each time the screen comes back.
		refreshLocation(false);
	}

	/**
	 * Reads every row of the airports table, computes each airport's straight-line distance to
	 * targetLocation, keeps those at most rangeKm away and sorts them with DistanceComparator.
	 */
	private void loadNearbyAirports(Location targetLocation) {
		String[] columns = new String[] {
				"_id",
				"icao",
				"icaodesc",
				"latitude",
				"longitude"
		};
		nearbyAirports.clear();
		DatabaseHelper dbHelper = app.dbHelper;
		Cursor c = dbHelper.getReadableDatabase().query("airports", columns, null, null, null, null, null);
		ArrayList list = new ArrayList();
		if (c.moveToFirst()) {
			do {
				NearbyAirport airport = new NearbyAirport();
					airport.latitude = c.getDouble(c.getColumnIndex("latitude"));
					airport.longitude = c.getDouble(c.getColumnIndex("longitude"));
					airport.icao = c.getString(c.getColumnIndex("icao"));
					airport.description = c.getString(c.getColumnIndex("icaodesc"));
					// The provider name is only a label; the Location exists to call distanceTo.
					Location airportLocation = new Location("thisLoc");
					airportLocation.setLatitude(airport.latitude);
					airportLocation.setLongitude(airport.longitude);
					// Distance is in metres, convert to km
					airport.distance = (float) (targetLocation.distanceTo(airportLocation) / 1000.0);
					// With rangeKm 50, an airport 50.3 km away is dropped and one exactly 50 km
					// away is kept.
					if (airport.distance > rangeKm) {
						// Won't be added to the airports list because it's too far away
					}
					else {
						list.add(airport);
					}
			} while (c.moveToNext());
			Collections.sort(list, new DistanceComparator(dbHelper)); 
		}
		c.close();
		// Because a new list is assigned, an empty table yields an empty result rather than the
		// old airports.
		nearbyAirports = list;
	}

	/**
	 * Turns each airport into a row map, with "desc" as the upper-cased ICAO plus description and
	 * "distance" in km and miles, bound to text1 and text2 of the row layout.
	 */
	private void showAirports() {
		List nearbyAirportsList = new ArrayList();
		for (int i=0; i<nearbyAirports.size(); i++) {
			// The pattern "#.##" keeps up to two decimals and drops trailing zeros: 10.0 km shows
			// as "10 km (6.21 mi)".
			DecimalFormat df = new DecimalFormat("#.##");
			String distance = df.format(((NearbyAirport) nearbyAirports.get(i)).distance);
			String distanceMi = df.format(((NearbyAirport) nearbyAirports.get(i)).distance * 0.621371192);
			Map airport = new HashMap();
			airport.put("desc", ((NearbyAirport) nearbyAirports.get(i)).icao.toUpperCase() + " - " + ((NearbyAirport) nearbyAirports.get(i)).description);
			airport.put("distance", "Distance:  " + distance + " km (" + distanceMi + " mi)");
			nearbyAirportsList.add(airport);
		}
		if (nearbyAirports != null && nearbyAirports.size() >= 0) {
			app.log.debug("There are %s airports nearby", nearbyAirports.size());
			ListAdapter listAdapter = new SimpleAdapter(
					this,
					nearbyAirportsList,
					R.layout.latc_simple_list_item_2,
					new String[] { "desc", "distance" },
					new int[] { android.R.id.text1, android.R.id.text2 }
			);
			setListAdapter(listAdapter);
			((SimpleAdapter) listAdapter).notifyDataSetChanged();
		}
		// An empty result still sets an empty adapter above, then shows a prompt that cannot be
		// cancelled.
		if (nearbyAirports.size() == 0) {
			app.log.debug("There are no airports nearby within the range provided");
			AlertDialog.Builder bldr = new AlertDialog.Builder(this);
			bldr.setMessage(R.string.noNearbyAirports);
			bldr.setCancelable(false);
			bldr.setPositiveButton(getString(R.string.ok), new NoAirportsOkListener(this));
			bldr.setNegativeButton(getString(R.string.cancel), new NoAirportsCancelListener(this));
			alertDialog = bldr.create();
			alertDialog.show();
		}
	}

}
