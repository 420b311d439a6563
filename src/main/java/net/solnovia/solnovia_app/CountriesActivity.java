/*
 * Lists each country in the airports table except the United States, one row per country in
 * alphabetical order, and opens CitiesActivity for the tapped country with no state. The cursor is
 * kept in a field so that onListItemClick can move it to the tapped position and read the country
 * name. The adapter displays that same cursor, so list positions line up with cursor rows.
 */
package net.solnovia.solnovia_app;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class CountriesActivity extends ListActivity {

	private TextView titleView;
	private SolnoViaApp app;
	private MenuHelper optionsHelper;
	private Cursor countryCursor;

	public static void launch(Activity parent) {
		Intent intent = new Intent(parent, CountriesActivity.class);
		parent.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = SolnoViaApp.getInstance();

		// Initialize the menu helper
		optionsHelper = new MenuHelper();

		setContentView(R.layout.listview);

		titleView = (TextView) findViewById(R.id.CategoryTitle);
		titleView.setText(getString(R.string.menu_countries));

		SQLiteDatabase db = app.dbHelper.getReadableDatabase();

		// Get all countries except for the US, we want specific state info

		String[] fields = new String[] { "_id", "country" };
		// In SQL a comparison with NULL is not true, so rows with a NULL country are excluded as
		// well as the United States.
		String filter = "country <> ?";
		String[] values = new String[] { "United States" };

		// distinct plus group by country gives one row per country, and ordering by country sorts
		// the list alphabetically.
		countryCursor = db.query(true, "airports", fields, filter,
				values, "country", null, "country", null);
		// The activity manages the cursor's lifecycle; onListItemClick still reads it through the
		// field.
		startManagingCursor(countryCursor);

		String[] fromValues = new String[] { "country" };
		int[] toViews = new int[] { R.id.state };
		ListAdapter countryAdapter = new SimpleCursorAdapter(
				CountriesActivity.this, R.layout.state_item, countryCursor,
				fromValues, toViews);
		setListAdapter(countryAdapter);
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
		return optionsHelper.prepareMenu(this, menu);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// moveToPosition returns false for a position outside the result. In that case nothing
		// launches and an error is logged with the position.
		if (countryCursor.moveToPosition(position)) {
			String country = countryCursor.getString(countryCursor
					.getColumnIndex("country"));
			// A null state makes CitiesActivity title the screen by country and run its
			// country-only query, since the United States never appears in this list.
			CitiesActivity.launch(CountriesActivity.this, country, null);
		} else
			app.log.error("CountriesActivity: Failed to move the cursor to the position %d", position);
	}
}
