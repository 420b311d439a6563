package net.solnovia.solnovia_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TableRow;

/**
 * Edits the stored settings. Values are loaded in onResume and written back in onPause.
 */
public class SettingsActivity
    extends Activity
    implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    private SolnoViaApp app;
  
    private AlertDialog errorDialog;
    private CheckBox autoStartBox;
    private CheckBox timerCheckBox;
    private EditText durationBox;
    private EditText nearbySearchBox;
    private MenuHelper menuHelper;
    
    private TableRow menuSelectRow;
    
    /**
     * Sets the state of the duration box selection based on the current timer
     * checkbox.
     */
    private void updateDurationEnabled() {
        if (timerCheckBox.isChecked()) {
            durationBox.setEnabled(true);
        } else {
            durationBox.setEnabled(false);
        }
    }
    
    /**
     * Launches this activity
     * @param callingActivity The calling activity.
     */
    public static void start(Activity callingActivity) {
        Intent intent = new Intent(callingActivity, SettingsActivity.class);
        callingActivity.startActivity(intent);
    }
    
    /**
     * Returns true when the box text parses as a float after trimming. Otherwise it shows a modal
     * error dialog and returns false.
     */
    private boolean isValidFloat(EditText box) {
       boolean returnVal = false;
       
       String numberString = box.getText().toString();
       
       try {
           Float.parseFloat(numberString.trim());
           returnVal = true;
       } catch (NumberFormatException e) {
           AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
           alertBuilder.setMessage(R.string.cannotParseFloat);
           alertBuilder.setCancelable(false);
           alertBuilder.setPositiveButton(
               getString(R.string.ok), 
               new SettingsDismissListener(this)
           );

           errorDialog = alertBuilder.create();
           errorDialog.show();
       }
       
       return returnVal;    
    }

    /**
     * Only the timer checkbox registers this listener, so any other id is only logged.
     */
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (button.getId()) {
        case R.id.settings_timercheckbox:
            updateDurationEnabled();
            break;
        default:
            app.log.warn(
               "Unknown button pressed from settingsActivity with button id: %s", 
               button.getId()
            );
            break;
        }
    }
    
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_menu_items:
                app.log.info("Select Menu Items was clicked");
                startActivity(
                    new Intent(this, MenuSelectActivity.class)
                );
                break;
            default:
                app.log.warn("Unknown button Selected from Main with view id: %s", v.getId());
        } 
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.settings_view);

        app = SolnoViaApp.getInstance();
        
        menuHelper = new MenuHelper();
        
        nearbySearchBox     = (EditText) findViewById(R.id.settings_nearby_searchbox);
        durationBox         = (EditText) findViewById(R.id.settings_timerduration_searchbox);
        autoStartBox        = (CheckBox) findViewById(R.id.settings_autostartcheckbox);
        timerCheckBox       = (CheckBox) findViewById(R.id.settings_timercheckbox);
        menuSelectRow       = (TableRow) findViewById(R.id.select_menu_items);
        
        //set handlers
        timerCheckBox.setOnCheckedChangeListener(this);
        // The row's id is R.id.select_menu_items, which is the case onClick matches.
        menuSelectRow.setOnClickListener(this);
        
        //update the duration enabled property
        updateDurationEnabled();
    }
    
    /**
     * Called when a menu option should be created for the options menu.
     * @param menu The options menu
     * @return Always true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Called when an options menu option is selected. 
     * @param item The options menu item that was selected.
     * @return True if the menu item selection was handled, false otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuHelper.handleItemSelected(this, item);
    }
    
    
    @Override
    protected void onPause() {
        super.onPause();
        // only save the settings when both number boxes hold valid numbers
        if (isValidFloat(nearbySearchBox) && isValidFloat(durationBox)) {
            app.settings.setNearbySearch(nearbySearchBox.getText().toString());
            // Parsed as a float and then truncated, so "2.7" is stored as 2 and "-0.5" as 0.
            app.settings.setDuration((int) Float.parseFloat(durationBox.getText().toString()));
            app.settings.setAutoStart(autoStartBox.isChecked());
            app.settings.setTimerEnabled(timerCheckBox.isChecked());
        }
    }
    
    /**
     * Called when the options menu is being prepared.
     * 
     * @param menu The options menu that will be prepared.
     * @return The result of preparing the menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return menuHelper.prepareMenu(this, menu);
    }
    
    
    /**
     * Called to update the user interface, i.e. from the user preferences. 
     */
    
    @Override
    protected void onResume() {
        super.onResume();
        autoStartBox.setChecked(app.settings.isAutoStart());       
        timerCheckBox.setChecked(app.settings.isTimerEnabled());
        durationBox.setText(Integer.toString(app.settings.getDuration()));
        // setChecked only fires the listener when the state changes. The call below also covers
        // the case where the loaded state equals the current one.
        nearbySearchBox.setText(app.settings.getNearbySearch());
        updateDurationEnabled();
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The not-a-number alert shown as the screen closes goes with its window.
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
    }

}
