/*
 * Shows the cities of one country, or of one US state, as an expandable list whose children carry
 * ICAO codes; choosing a child opens that airport's channel list. launch passes the country and an
 * optional state as extras. onCreate titles the screen with the state when one is given, else with
 * the country, then queries distinct cities from the airports table. It filters by state only when
 * the country matches the united_states string. CitiesAdapter builds the child rows from the icao
 * column, and onChildClick reads icao from the child cursor to call ChannelsActivity.launch.
 */
package net.solnovia.solnovia_app;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

public class CitiesActivity extends ExpandableListActivity {
	private TextView titleView;
	String country;
	String state;
	SolnoViaApp app;
	private MenuHelper optionsHelper;

	public static void launch(Activity parent, String country, String state) {
		Bundle bundledValues = new Bundle();
		bundledValues.putString("solnovia_extra_info_country", country);
		bundledValues.putString("solnovia_extra_info_state", state);

		Intent intent = new Intent(parent, CitiesActivity.class);
		intent.putExtras(bundledValues);
		parent.startActivity(intent);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		super.onChildClick(parent, v, groupPosition, childPosition, id);
		ExpandableListAdapter expListAdapter = parent.getExpandableListAdapter();
		// The cast relies on the adapter returning a Cursor for each child. The value is read
		// without moving the cursor, so the cursor must already sit on the clicked child.
		Cursor c = (Cursor) expListAdapter.getChild(groupPosition, childPosition);
		int colicao = c.getColumnIndex("icao");

		// Get the ICAO so we can launch channels activity
		String icao = c.getString(colicao);
		ChannelsActivity.launch(CitiesActivity.this, icao);

		// True marks the click as handled.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expandablelistview);
		app = SolnoViaApp.getInstance();

		// Initialize the menu helper
		optionsHelper = new MenuHelper();

		Bundle bundledValues = this.getIntent().getExtras();
		state = bundledValues.getString("solnovia_extra_info_state");
		country = bundledValues.getString("solnovia_extra_info_country");

		titleView = (TextView) findViewById(R.id.CategoryTitle);

		// CountriesActivity launches with a null state, so screens reached from there are titled
		// by country.
		if (state == null) {
			titleView.setText(country);
		} else {
			titleView.setText(state);
		}

		DatabaseHelper helper = app.dbHelper;
		String[] from = new String[] { "city" };
		int[] to = new int[] { android.R.id.text1 };

		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor citiesCursor;

		// country must be non-null here, or this call throws. The compare ignores case against the
		// localized label, while the query binds the literal "United States".
		if (country.equalsIgnoreCase(app.getString(R.string.united_states))) {
			app.log.debug("UNITED STATES");
			String[] where = new String[] { "United States", state };
			// distinct with group by and order by city gives one row per city, in alphabetical
			// order. Each row's _id comes from one of the grouped airports.
			citiesCursor = db.query(true, "airports", new String[] {
					"_id", "city" },
					"country = ? AND state = ?", where,
					"city", null,
					"city", null);
			startManagingCursor(citiesCursor);
		} else {
			// Other countries have no state, no need to filter by it
			app.log.debug("Other Country: %s", country);

			String[] where = new String[] { country };

			citiesCursor = db.query(true, "airports",
					new String[] { "_id",
							"city" },
					"country = ?", where,
					"city", null,
					"city", null);
			startManagingCursor(citiesCursor);
		}

		// Group rows show the city in text1. The icao column and text1 are passed for the child
		// rows, which onChildClick reads back.
		ExpandableListAdapter adapter = new CitiesAdapter(this,
				citiesCursor, this, from, to,
				new String[] { "icao" },
				new int[] { android.R.id.text1 });

		setListAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true so the menu can be shown; its contents come from onPrepareOptionsMenu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuHelper.handleItemSelected(this, item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return optionsHelper.prepareMenu(this, menu);
	}
}
