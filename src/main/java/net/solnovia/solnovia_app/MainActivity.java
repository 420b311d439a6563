/*
 * Home screen that binds to SolnoViaDownloadService, asks it to load the country data, and only
 * then turns its menu tiles into working buttons. Startup runs in a fixed order. onCreate shows a
 * progress dialog and binds. onServiceConnected stores the service, starts the load and looks up
 * the views. onDataLoaded then either attaches this activity as click listener to every tile or
 * offers retry and exit. One progressDialog field serves both waits, so pause and destroy dismiss
 * whichever is showing.
 */
package net.solnovia.solnovia_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MainActivity extends Activity implements ServiceConnection, View.OnClickListener, DownloadCallback {

	/**
	 * Set only in onServiceConnected, so it stays null until the bind completes; onDestroy checks
	 * it for that reason before cancelling.
	 */
	private SolnoViaDownloadService downloadService;
	/**
	 * Holds whichever progress dialog was shown last; loadData replaces the one created in
	 * onCreate.
	 */
	private ProgressDialog progressDialog;
	private MenuHelper menuHelper;
    private SolnoViaApp app;
    
    private LinearLayout usaButton;
    private LinearLayout countriesButton;
    private LinearLayout top50Button;
    private LinearLayout hfButton;
    private LinearLayout usartccButton;
    private LinearLayout nearbyButton;
    private LinearLayout favoritesButton;
    private LinearLayout searchButton;
    private LinearLayout prefsButton;
    private Button refreshButton;
    private TextView versionView;
    
    /**
     * Shows a loading dialog and starts the country download with this activity as callback. The
     * result comes back through onDataLoaded, which dismisses the dialog. It needs
     * downloadService, so it may run only after onServiceConnected.
     */
    final void loadData() {
    	
    	progressDialog = DialogHelper.createProgressDialog(
				this, getString(R.string.please_wait),
				getString(R.string.loading_data));
    	progressDialog.show();
    	downloadService.startCountries(this);
    	
    }
    
    @Override
    public final void onDataLoaded(boolean success, String error) {
        // Listeners are attached only on success, so until the data loads the tiles ignore taps.
        progressDialog.dismiss();
        if (success) {
            usaButton.setOnClickListener(this);
            countriesButton.setOnClickListener(this);
            top50Button.setOnClickListener(this);
            hfButton.setOnClickListener(this);
            usartccButton.setOnClickListener(this);
            nearbyButton.setOnClickListener(this);
            favoritesButton.setOnClickListener(this);
            searchButton.setOnClickListener(this);
            prefsButton.setOnClickListener(this);
            refreshButton.setOnClickListener(this);            
        } else {
        	// The failure dialog cannot be cancelled with back or an outside tap; the user must
        	// choose retry or exit, both handled by listeners given this activity.
        	app.log.error("MainActivity failed and returned false with error(s): %s", error);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage(getString(R.string.checkConnection));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.retry), new RetryListener(this));
            builder.setNegativeButton(getString(R.string.exit), new ExitListener(this));
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu itself is prepared by menuHelper in onPrepareOptionsMenu; returning true lets
		// it be shown.
		return true;
	}
	
	@Override
	public void onClick(View v) {
		
		// Dispatches on the view id. Each id here matches a view looked up in onServiceConnected,
		// and any other id is only logged.
		switch (v.getId()) {
			case R.id.usa_button: {
				StatesActivity.start(this);
				break;
			}
			case R.id.countries_button: {
				CountriesActivity.launch(this);
				break;
			}
			case R.id.top50_button: {
				Top50Activity.start(this);
				break;
			}
			case R.id.hf_button: {
				HFActivity.launch(this);
				break;
			}
			case R.id.usartcc_button: {
				USARTCCActivity.start(this);
				break;
			}
			case R.id.nearby_button: {
				NearbyActivity.launch(this);
				break;
			}
			case R.id.favorites_button: {
				FavoritesActivity.launch(this);
				break;
			}
			case R.id.search_button: {
				SearchActivity.start(this);
				break;
			}
			case R.id.prefs_button: {
				SettingsActivity.start(this);
				break;
			}
			case R.id.main_refresh_button: {
				// Refresh reruns the full load, including a new progress dialog.
				loadData();
				break;
			}
			default: {
				app.log.warn("Unknown button Selected from Main with view id: %s",v.getId());
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        app = SolnoViaApp.getInstance();
        menuHelper = new MenuHelper();

		progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.please_wait), 
											  getString(R.string.start_background_service));
		progressDialog.show();
		// BIND_AUTO_CREATE starts the service if it is not running; setup continues in
		// onServiceConnected.
		bindService(new Intent(this, SolnoViaDownloadService.class), this, BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (downloadService != null) {
			// Stops any country download still running for this activity before the service is
			// unbound.
			downloadService.cancelCountries();
		}
		unbindService(this);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	return MenuHelper.handleItemSelected(this, item);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// After a pause the dialog is gone and is not shown again on resume, even if loading
		// continues.
		if (progressDialog != null) {
			progressDialog.dismiss();
       }
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return menuHelper.prepareMenu(this, menu);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder binder) {

		//now that we're connected to service grab reference of service object
		progressDialog.dismiss();
		// The binder is cast to DownloadBinder, whose service field gives direct access to the
		// in-process service object.
		downloadService = ((DownloadBinder)binder).service;
		
		//let's load it up baby
		loadData();
		
		//setup out buttons
        usaButton = (LinearLayout) findViewById(R.id.usa_button);
        countriesButton = (LinearLayout) findViewById(R.id.countries_button);
        top50Button = (LinearLayout) findViewById(R.id.top50_button);
        hfButton = (LinearLayout) findViewById(R.id.hf_button);
        usartccButton = (LinearLayout) findViewById(R.id.usartcc_button);
        nearbyButton = (LinearLayout) findViewById(R.id.nearby_button);
        favoritesButton = (LinearLayout) findViewById(R.id.favorites_button);
        searchButton = (LinearLayout) findViewById(R.id.search_button);
        prefsButton = (LinearLayout) findViewById(R.id.prefs_button);
		refreshButton = (Button) findViewById(R.id.main_refresh_button);
		versionView = (TextView) findViewById(R.id.solnovia_version);
		
        //set version info
		try {
			// Reads versionName from the app's own package. If the name is not found, the trace is
			// printed and the version text stays unset.
			PackageInfo pInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_META_DATA);
             String version = pInfo.versionName;
             versionView.setText(getString(R.string.version)+" "+version);
             
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
	}
}
