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

/**
 * This activity lists the top50; selecting a channel launches
 * the play view for that channel.
 */
public class Top50Activity 
extends 
ServiceListActivity
implements 
    ChannelLoadCallback 
{
    /**
     * List of top 50.
     */
    private ArrayList channels = null;
    /**
     * Used to show progress.
     */
    private ProgressDialog progressDialog = null;
    private SolnoViaDownloadService service = null;
    private TextView titleView = null;
    private MenuHelper menuHelper = null;
    
    /**
     * Must run only after onServiceBound has set service. The dialog stays up until onListLoaded
     * or onPause dismisses it.
     */
    final void loadList() {
        progressDialog = DialogHelper.createProgressDialog(
            this, 
            getString(R.string.please_wait), 
            getString(R.string.loading_top50)
        );
        progressDialog.show();
        service.startTop50(this);        
    }
    
    /**
     * Starts the view.
     * @param callingActivity The calling activity.
     */
    
    public static void start(Activity callingActivity) {
        Intent listIntent = new Intent(
            callingActivity,
            Top50Activity.class
        );
        
        callingActivity.startActivity(listIntent);
    }
    
    /**
     * channels must be non-null; an empty list gives no rows. Each row maps "desc" to the
     * description and "listeners" to text such as "Listeners:  12".
     */
    private ArrayList buildListData() {
        ArrayList result = new ArrayList();
        
        //map all of the channels to the tabbed list
        int i = 0;
        while (i < channels.size()) {
            Map map = new HashMap();
            map.put(
                "desc",
                ((Channel)channels.get(i)).description
            );
            map.put(
                "listeners", 
                "Listeners:  " +
                (
                    (Channel)channels.get(i)
                ).listeners
            );
            result.add(map);
            i++;
        }
        
        return result;
    }

    public final void onServiceBound(SolnoViaDownloadService service) {
        this.service = service;
        loadList();
    }
    
    /**
     * This is called from the background thread when the list was loaded. This
     * indicates success or failure and any results.
     */
    public final void onListLoaded(
        boolean loadedSuccessfully,
        String errorMessage,
        ArrayList channels) 
    {
        // Stored before the success check, so onListItemClick always indexes the list last
        // delivered.
        this.channels = channels;
        progressDialog.dismiss();
        
        if (loadedSuccessfully) {
            titleView = (TextView) findViewById(R.id.CategoryTitle);
            titleView.setText(getString(R.string.menu_top50));
            //create the view
            if (this.channels != null){
                app.log.info(
                    "Top 50 list has %s items", 
                    this.channels.size()
                );

                //map all of the channels to the tabbed list
                ArrayList resultList = buildListData();
                // Rows are built in list order, so a row position is also the index into channels.
                SimpleAdapter adapter = new SimpleAdapter(
                    this, 
                    resultList, 
                    R.layout.latc_simple_list_item_2, 
                    new String[] {"desc", "listeners"},
                    new int[] {android.R.id.text1, android.R.id.text2}
                );
                setListAdapter(adapter);
            } else {
                // A successful load that delivers no list is shown as a failure in the title,
                // without a dialog.
                titleView.setText(getString(R.string.top50_failed));
            }
        } else {
            app.log.info("Top50Activity failed and returned false with error: %s",errorMessage);

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setMessage(
                getString(R.string.the_following_error) +
                errorMessage
            );
            // Not cancelable, so the user has to choose retry or cancel.
            alertBuilder.setCancelable(false);
            alertBuilder.setPositiveButton(
                getString(R.string.retry), 
                new Top50RetryListener(this)
            );
            alertBuilder.setNegativeButton(
                getString(R.string.cancel), 
                new Top50CancelListener(this)
            );

            AlertDialog errorDialog = alertBuilder.create();               
            errorDialog.show();            
        }
    }

    /**
     * Called when the activity is first created.
     * 
     * @param icicle The saved state of the activity, or null.
     */
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        menuHelper = new MenuHelper();
    }    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    @Override
    protected void onListItemClick(
        ListView list, 
        View view, 
        int position, 
        long id) 
    {
        super.onListItemClick(list, view, position, id);
        RadioActivity.startWithChannel(
            this, 
            (Channel)channels.get(position)
        );
    }

    /**
     * Called to handle options menu selections.
     * @param item The selected menu options item.
     * @return True if the menu was handled, false otherwise.
     */  
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuHelper.handleItemSelected(this, item);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Null until loadList runs, which only happens after the service is bound.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    
    /**
     * Called when the menu is being prepared. This method makes sure that the
     * appropriate menu items are initialized.
     * @param menu The options menu.
     * @return True to create the menu, false otherwise.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return menuHelper.prepareMenu(this, menu);
    }    
}
