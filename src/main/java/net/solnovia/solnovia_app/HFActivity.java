/*
 * Downloads the HF channel list through the bound download service and shows each channel's
 * description with its listener count. Tapping a row opens the radio screen with that Channel
 * object. onServiceBound stores the service and calls fetchHfChannels, which shows a progress
 * dialog and calls startHf with this activity as the callback. onHfResult keeps the returned list
 * in channels, which buildRows and onListItemClick both index by row position. On failure it shows
 * a dialog offering retry or cancel.
 */
package net.solnovia.solnovia_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HFActivity extends ServiceListActivity implements HfCallback {
	private ArrayList channels;
	private TextView titleView;
	private ProgressDialog progressDialog;
	private SolnoViaDownloadService service;
	private MenuHelper optionsHelper;

	public static void launch(Activity parent) {
		Intent intent = new Intent(parent, HFActivity.class);
		parent.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		optionsHelper = new MenuHelper();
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
	public void onPause() {
		super.onPause();

		// The dialog exists only after a fetch has started. Dismissing it on pause keeps it from
		// outliving the visible activity.
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	public final void onServiceBound(SolnoViaDownloadService service) {
		this.service = service;
		fetchHfChannels();
	}

	final void fetchHfChannels(){
		progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.please_wait), getString(R.string.loading_hf));
		progressDialog.show();

		// The return value is ignored. If an HF task is still unfinished, no new task starts and
		// this callback is not attached.
		service.startHf(this);
	}

	@Override
	public final void onHfResult(boolean success, String msg,
			ArrayList chans) {
		// channels is replaced before success is checked, so later taps index the newest list.
		this.channels = chans;

		progressDialog.dismiss();
		if (success) {
			titleView = (TextView) findViewById(R.id.CategoryTitle);
			titleView.setText(getString(R.string.menu_hf));

			if (chans != null) {
				app.log.debug("HF list has %s items",
						chans.size());

				// buildRows reads the channels field, which now holds chans, and keeps the same
				// order, so row i describes channels.get(i).
				ArrayList hfList = buildRows();

				// The keys desc and listeners fill text1 and text2 of the two-line item layout.
				SimpleAdapter adapter = new SimpleAdapter(
						this,
						hfList,
						R.layout.latc_simple_list_item_2,
						new String[] { "desc", "listeners" },
						new int[] { android.R.id.text1, android.R.id.text2 });

				setListAdapter(adapter);

			} else {
				titleView.setText(getString(R.string.hf_failed));
			}
		} else {
			// something went wrong with hf
			app.log.debug(
					"HFActivity failed and returned false with error: %s",
					msg);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.the_following_error) + msg);
			builder.setCancelable(false);
			builder.setPositiveButton(getString(R.string.retry),
					new HfRetryListener(this));
			builder.setNegativeButton(getString(R.string.cancel),
					new HfCancelListener(this));

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	private ArrayList buildRows() {
		ArrayList values = new ArrayList();

		for (int i = 0; i < channels.size(); i++) {
			Map row = new HashMap();
			row.put("desc", ((Channel) channels.get(i)).description);
			// For example, 12 listeners gives "Listeners:  12", with two spaces after the colon.
			row.put("listeners", "Listeners:  " + ((Channel) channels.get(i)).listeners);
			values.add(row);
		}

		return values;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The Channel object itself is passed rather than a database id. The position lines up
		// because buildRows kept the list order.
		RadioActivity.startWithChannel(HFActivity.this, (Channel) channels.get(position));
	}
}
