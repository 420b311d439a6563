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
 * This activity lists U.S ARTCC; selecting a channel launches
 * the play view for that channel.
 */

public class USARTCCActivity 
extends ServiceListActivity 
implements ArtccLoadCallback {

    private SolnoViaDownloadService service;
    //list of radios
    private ArrayList channels;
    //shows progress while loading
    private ProgressDialog progressDialog;
    //title
    private TextView titleView;
    private MenuHelper menuHelper;
    
    /**
     * service must already be set by onServiceBound. startArtcc reports back through onListLoaded
     * with this activity as the callback. The progress dialog shown here is closed there or in
     * onPause.
     */
    final void loadList() {
        progressDialog = DialogHelper.createProgressDialog(
            this, 
            getString(R.string.please_wait), 
            getString(R.string.loading_artcc)
        );
        progressDialog.show();
        service.startArtcc(this);
    }
    
    /**
     * Starts the view.
     * @param callingActivity The calling activity.
     */    
    public static void start(Activity callingActivity) 
    {
        Intent intent = new Intent(
            callingActivity,
            USARTCCActivity.class
        );
        
        callingActivity.startActivity(intent);
    }

    /**
     * channels must be non-null; an empty list gives no rows. For a channel with 7 listeners, the
     * second line reads "Listeners:  7".
     */
    private ArrayList buildListData() {
        ArrayList result = new ArrayList();
        
        //map all of the channels to the tabbed list
        int i = 0;
        while (i < channels.size()) {
            Map map = new HashMap();
            map.put(
                "desc",
                ((Channel) channels.get(i)).description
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
    public final void onListLoaded(boolean loadedSuccessfully, 
                                   String errorMessage,
                                   ArrayList channels) {
        // Replaced on every load, even a failed one, so clicks after a retry index the latest
        // list.
        this.channels = channels;
        progressDialog.dismiss();
        
        if (loadedSuccessfully) {
            titleView = (TextView) findViewById(R.id.CategoryTitle);
            titleView.setText(getString(R.string.usartcc_title));
            //create the view
            
            if (this.channels != null){
                app.log.info(
                    "U.S. ARTCC list has %s items", 
                    this.channels.size()
                );
                
                //map all of the channels to the tabbed list
                ArrayList resultList = buildListData();
                // The keys "desc" and "listeners" must match the ones set in buildListData, and
                // they fill text1 and text2 of the row layout.
                SimpleAdapter adapter = new SimpleAdapter(
                    this, 
                    resultList, 
                    R.layout.latc_simple_list_item_2, 
                    new String[] {"desc", "listeners"}, 
                    new int[] {android.R.id.text1, android.R.id.text2}
                );
                setListAdapter(adapter); 
            } else {
                // A null list after a reported success only changes the title; no retry is
                // offered.
                titleView.setText(getString(R.string.artcc_failed));
            }
        } else {
            app.log.info(
                "USARTCCActivity failed and returned false with error: %s",
                errorMessage
            );
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setMessage(
                getString(R.string.the_following_error) +
                errorMessage
            );
            // Because the dialog can't be cancelled, the retry or cancel listener is the only way
            // out of it.
            alertBuilder.setCancelable(false);
            alertBuilder.setPositiveButton(
                getString(R.string.retry), 
                new USARTCCRetryListener(this)
            );
            alertBuilder.setNegativeButton(
                getString(R.string.cancel), 
                new USARTCCCancelListener(this)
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
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        menuHelper = new MenuHelper();
    }    
    
    /**
     * Called when an options menu should be created.
     * @param menu The options menu.
     * @return True to create the menu, false otherwise.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    @Override
    protected void onListItemClick(
        ListView list, 
        View view, 
        int position, 
        long id) {
        super.onListItemClick(list, view, position, id);

        // position indexes channels directly, which holds because buildListData adds one row per
        // channel in order.
        RadioActivity.startWithChannel(
            this, 
            (
                Channel
            ) channels.get(position)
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
        // Guards the case where the activity pauses before the service binds and loadList runs.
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
