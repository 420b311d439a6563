/*
 * Lists the channels of one airport, chosen by the ICAO code in the launch intent's extra. launch
 * puts the code into the extra that onCreate reads. onCreate joins the channels and airports
 * tables on the airport id, matches the icao column with LIKE, and binds each row's description to
 * a list item. Tapping a row passes the item id to RadioActivity; the cursor adapter takes that id
 * from the row's _id column, which holds channels._id.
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

public class ChannelsActivity extends ListActivity {
	private TextView titleView;
	private String icao;
	private SolnoViaApp app;
	private MenuHelper optionsHelper;

	public static void launch(Activity parent, String icao) {
		Bundle bundledValues = new Bundle();
		bundledValues.putString("solnovia_extra_info_icao", icao);

		Intent intent = new Intent(parent, ChannelsActivity.class);
		intent.putExtras(bundledValues);
		parent.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		app = SolnoViaApp.getInstance();

		// Initialize the menu helper
		optionsHelper = new MenuHelper();

		Bundle bundledValues = this.getIntent().getExtras();
		icao = bundledValues.getString("solnovia_extra_info_icao");

		titleView = (TextView) findViewById(R.id.CategoryTitle);
		// The extra must be present, or toUpperCase fails on null. The title shows the code in
		// upper case, whatever case it arrived in.
		titleView.setText(getString(R.string.channels) + " - "
				+ icao.toUpperCase());

		SQLiteDatabase db = app.dbHelper.getReadableDatabase();

		String airportsTable = "airports";
		String channelsTable = "channels";
		String id = "airports._id";
		String airport_id = "airport_id";
		// This local icao shadows the field and only names the column. The code itself is read
		// from the field as this.icao below.
		String icao = "icao";
		String mount = "mount";
		String cursor_id = "channels._id";
		String description = "description";

		// Produces: select channels._id, airport_id, mount, description from channels INNER JOIN
		// airports on airports._id = airport_id WHERE icao like ?. The code is bound as a
		// parameter, not placed into the SQL text. SQLite's LIKE ignores ASCII case.
		String query = String.format("select %s, %s, %s, %s from %s INNER JOIN %s on %s = %s WHERE %s like ?",
				cursor_id, airport_id, mount, description, channelsTable, airportsTable,
				id, airport_id, icao);
		String[] params = { this.icao };
		Cursor channelsCursor = db.rawQuery(query, params);
		channelsCursor.moveToFirst();

		// The activity takes over the cursor's lifecycle, so it is not closed here.
		startManagingCursor(channelsCursor);

		// Only description is displayed. SimpleCursorAdapter still needs the _id column in the
		// cursor, which supplies the id later passed to onListItemClick.
		String[] fromValues = new String[] { "description" };
		int[] toViews = new int[] { R.id.channel };

		ListAdapter channelsAdapter = new SimpleCursorAdapter(ChannelsActivity.this,
				R.layout.channel_item, channelsCursor, fromValues, toViews);

		setListAdapter(channelsAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true so the menu can be shown. Nothing is added here; onPrepareOptionsMenu runs
		// before each display.
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// id is the selected row's channels._id, not the list position.
		RadioActivity.startWithChannelId(ChannelsActivity.this, id);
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
