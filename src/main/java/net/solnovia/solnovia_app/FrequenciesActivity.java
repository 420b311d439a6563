/*
 * Downloads and lists the frequencies for one mount once the download service is bound.
 * onServiceBound stores the service and calls fetchFrequencies. That method takes the text after
 * the last slash of the mount extra, appends it to the freqUrl string, shows a progress dialog and
 * starts the service task with this activity as the callback. onFrequenciesResult dismisses the
 * dialog and then either lists each Channel as description and mount on two lines, or offers retry
 * and cancel when the download fails.
 */
package net.solnovia.solnovia_app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class FrequenciesActivity extends ServiceListActivity implements FrequenciesCallback {
	private ArrayList channels;
	private ArrayList labels;
	private TextView titleView;
	private SolnoViaDownloadService service;
	private ProgressDialog progressDialog;
	private MenuHelper optionsHelper;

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

		// The dialog is null until a fetch has started. Dismissing it on pause keeps it from
		// outliving the visible activity.
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	public final void onServiceBound(SolnoViaDownloadService service) {
		this.service = service;
		fetchFrequencies();
	}

	final void fetchFrequencies(){
		Bundle bundledValues = this.getIntent().getExtras();
		String mount = bundledValues.getString("solnovia_extra_info_mount");

		// For "/feeds/abcd" the last slash is at index 6, so cutOff is 7 and "abcd" is appended to
		// the freqUrl prefix. With no slash, cutOff is 0 and the whole mount is used.
		int cutOff = mount.lastIndexOf("/") + 1;
		mount = mount.substring(cutOff);

		String freqUrl = app.getString(R.string.freqUrl);
		String serviceUrl = freqUrl + mount;

		app.log.debug("Frequency URL: %s", serviceUrl);

		// The dialog is assigned before the service call so that onFrequenciesResult finds it and
		// can dismiss it.
		progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.please_wait), getString(R.string.loading_frequency));
		progressDialog.show();

		// The return value is ignored. While an earlier frequency task is still unfinished,
		// startFrequencies starts nothing and this callback is not attached to any task.
		service.startFrequencies(this, serviceUrl);
	}

	@Override
	public final void onFrequenciesResult(boolean success, String msg,
			ArrayList frq) {
		// The field is replaced even on failure, so it always holds the latest result.
		this.channels = frq;

		progressDialog.dismiss();
		if (success) {

			// On success with a null list, this title is replaced below by the frequency_failed
			// text.
			titleView = (TextView) findViewById(R.id.CategoryTitle);
			titleView.setText(getString(R.string.frequencies));

			if (channels != null) {
				app.log.debug("Freq list has %s items",
						channels.size());
				labels = new ArrayList();
				// Each label is the description, the platform line separator, then the full mount,
				// which gives a two-line row.
				for (int i = 0; i < channels.size(); i++)
					labels.add(
							((Channel) channels.get(i)).description
									+ System.getProperty("line.separator")
									+ ((Channel) channels.get(i)).mount);

				ListAdapter adapter = new ArrayAdapter(
						FrequenciesActivity.this,
						android.R.layout.simple_list_item_1, labels);

				setListAdapter(adapter);
			} else {
				titleView.setText(getString(R.string.frequency_failed));
			}
		} else {
			// Something went wrong building the frequencies
			app.log.debug(
					"FrequenciesActivity failed and returned false with error: %s",
					msg);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.the_following_error) + msg);
			// The dialog cannot be cancelled, so the user must choose retry or cancel.
			builder.setCancelable(false);
			builder.setPositiveButton(getString(R.string.retry),
					new FrequenciesRetryListener(this));
			builder.setNegativeButton(getString(R.string.cancel),
					new FrequenciesCancelListener(this));

			AlertDialog alert = builder.create();
			alert.show();
		}
	}
}
