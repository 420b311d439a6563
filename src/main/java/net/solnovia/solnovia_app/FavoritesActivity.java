/*
 * Shows the saved favorite channels, rebuilt from settings on every resume, and opens the radio
 * screen for a tapped favorite. loadFavorites deserializes the stored mounts. loadLabels looks
 * each one up through the database helper, builds an "ICAO - description" label and keeps only the
 * mounts it found, so labels and mounts share indices with the list rows. A tap resolves the mount
 * to a channel _id and starts RadioActivity. A long press opens a dialog whose choice goes to
 * FavoriteItemListener together with the row position.
 */
package net.solnovia.solnovia_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class FavoritesActivity extends ListActivity implements AdapterView.OnItemLongClickListener {
	private ListView listView;
	private TextView titleView;
	private MenuHelper optionsHelper;

	SolnoViaApp app;
	ArrayAdapter adapter;
	/**
	 * Display strings, one per list row, in the same order as mounts.
	 */
	ArrayList labels;
	/**
	 * Mount strings in row order once loadLabels has run. Before that it holds every stored entry,
	 * including blank ones.
	 */
	ArrayList mounts;

	public static void launch(Activity parent) {
		Intent intent = new Intent(parent, FavoritesActivity.class);
		parent.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		app = SolnoViaApp.getInstance();

		// Initialize the menu helper
		optionsHelper = new MenuHelper();

		titleView = (TextView) findViewById(R.id.CategoryTitle);
		titleView.setText(getString(R.string.menu_favorites));
		listView = getListView();
		// Long presses are routed to onItemLongClick on this activity.
		listView.setOnItemLongClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
		app.log.debug("item clicked at position: %s", position);

		// setItems reports the chosen index to the listener: 0 for going to the radio, 1 for
		// removing from favorites. The listener also receives the row position from its
		// constructor.
		final String[] items = { getResources().getString(R.string.go_to_radio),
				getResources().getString(R.string.remove_from_favorites) };

		AlertDialog.Builder builder = new AlertDialog.Builder(FavoritesActivity.this);
		builder.setCancelable(true);
		// labels is indexed by row, so position selects this favorite's label.
		builder.setTitle((CharSequence) labels.get(position));
		builder.setItems(items, new FavoriteItemListener(this, position));
		AlertDialog alert = builder.create();
		alert.show();

		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// mounts has been filtered to the shown rows, so mounts.get(position) is the mount of the
		// tapped row.
		Cursor c = app.dbHelper.getChannel(this,
				(String) mounts.get(position));
		// If the mount no longer matches a channel, the tap does nothing.
		if (c.moveToFirst()) {
			int colid = c
					.getColumnIndex("_id");
			long channelId = c.getLong(colid);
			RadioActivity.startWithChannelId(FavoritesActivity.this, channelId);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuHelper.handleItemSelected(FavoritesActivity.this, item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return optionsHelper.prepareMenu(this, menu);
	}

	/** Afterwards mounts holds only the mounts that got a label, so both index by row. */
	private void loadLabels() {
		ArrayList shown = new ArrayList();
		for (int i = 0; i < mounts.size(); i++) {
			// Null or empty entries are skipped and get no row.
			if (mounts.get(i) == null || ((String) mounts.get(i)).equals("")) {
				continue;
			}
			Cursor channel = app.dbHelper.getChannel(this,
					(String) mounts.get(i));
			// A mount with no matching channel is dropped from both lists.
			if (channel.moveToFirst()) {
				int colicao = channel.getColumnIndex("icao");
				int coldesc = channel.getColumnIndex("description");
				String icao = channel.getString(colicao);
				String description = channel.getString(coldesc);
				// For example, icao "abc" and description "Tower" give the label "ABC - Tower".
				labels.add(icao.toUpperCase() + " - " + description);
				shown.add(mounts.get(i));
			}
		}
		mounts = shown;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here picks up changes made while this screen was hidden.
		loadFavorites();
	}

	/** Also run by FavoriteItemListener after a removal. */
	void loadFavorites() {
		// A fresh list is needed before loadLabels appends to it; reusing the old one would repeat
		// rows on each reload.
		labels = new ArrayList();
		mounts = FavoritesStore.deserialize(app.settings.getFavorites());
		loadLabels();

		adapter = new ArrayAdapter(FavoritesActivity.this,
				R.layout.latc_simple_list_item_1, labels);
		setListAdapter(adapter);
	}
}
