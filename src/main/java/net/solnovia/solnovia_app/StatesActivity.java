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

/**
 * This activity lists states; clicking on a state launches 
 * the next activity to choose a city in the state.
 */
public class StatesActivity 
extends 
ListActivity 
{
    private SolnoViaApp app = null;
    // the state cursor
    private Cursor cursor = null;
    // the activity title in list mode
    private TextView titleView = null;
    private MenuHelper menuHelper;
    
    /**
     * Starts the view.
     * @param callingActivity The calling activity.
     */
    public static void start(Activity callingActivity) {
        Intent listIntent = new Intent(
            callingActivity,
            StatesActivity.class
        );

        callingActivity.startActivity(listIntent);
    }

    /**
     * Called when the activity is first created. 
     * @param icicle The state of the activity
     */
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.listview);
        
        app = SolnoViaApp.getInstance();
        
        menuHelper = new MenuHelper();
        
        // set the title
        titleView = (TextView) findViewById(R.id.CategoryTitle);
        titleView.setText(getString(R.string.states));
        
        DatabaseHelper helper = app.dbHelper;    
        // SimpleCursorAdapter needs an `_id` column. After grouping by state, each row's `_id`
        // comes from one of that state's airports.
        String[] projection = new String[] {"_id", "state"};
        String selection = "country = ?";
        // This literal has to match the country value stored in the airports table exactly.
        String[] args = new String[] {"United States"};
        String groupBy = "state";
        String orderBy = "state";
   
        SQLiteDatabase db = helper.getReadableDatabase();
        // distinct plus group by state yields one row per state. Cursor position therefore equals
        // list position, which onListItemClick relies on.
        cursor = 
            db.query(
                true, 
                "airports", 
                projection, 
                selection, 
                args, 
                groupBy, //group by
                null, //having
                orderBy,//order by 
                null //limit
        );
            
        startManagingCursor(cursor);
            
        // map cursor to layout
        ListAdapter adapter = new SimpleCursorAdapter(
                this, 
                R.layout.state_item, 
                cursor,    
                new String[] {"state"}, 
                new int[] {R.id.state});
        
        setListAdapter(adapter);
        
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
        
        if (cursor.moveToPosition(position)) {
            String state = cursor.getString(
                cursor.getColumnIndex(
                    "state"
                )
            );
            
            // The country is passed from a string resource, not from the literal used in the
            // query.
            CitiesActivity.launch(this, app.getString(R.string.united_states), state);
        } else {
            app.log.error(
                "StatesActivity: Failed to move the cursor to the position %d", 
                position
            );
        }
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
