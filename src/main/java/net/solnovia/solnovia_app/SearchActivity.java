/*
 * Searches the airports table for rows whose icao contains the typed text, lists each match's
 * upper-cased icao and description, and opens ChannelsActivity for the tapped row. onCreate wires
 * the two scope buttons and the text box, then runs a first search. After that, every text change
 * and every scope-button press calls search again, which swaps in a new cursor and adapter. The
 * usaOnly flag decides the query's scope, and onListItemClick reads the same cursor field by
 * position.
 */
package net.solnovia.solnovia_app;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class SearchActivity 
extends 
ListActivity
implements TextWatcher,View.OnClickListener{
    private SolnoViaApp app;

    // a cursor to be used in the list adapter
    private Cursor cursor;

    // the box holding the current search text
    private EditText searchBox;

    /**
     * True limits matches to rows whose country is 'United States'. It starts true to agree with
     * usaButton being disabled in onCreate, and only onClick changes it.
     */
    private boolean usaOnly = true;
    private Button usaButton;
    private Button allButton;
    private MenuHelper menuHelper;
    
    /**
     * Starts the view.
     * @param callingActivity The calling activity.
     */
    public static void start(Activity callingActivity) {
        Intent intent = new Intent(
            callingActivity,
            SearchActivity.class
        );
        
        callingActivity.startActivity(intent);
    }
    
    private void search(String searchText) {
        app.log.info("Searching for string: %s", searchText);
        
        DatabaseHelper helper = app.dbHelper;
        // Both scopes drop rows with an empty icaodesc. icao is upper-cased and aliased back to
        // "icao", so the adapter and onListItemClick read it under that name.
        String sql = String.format(
            "select %s,%s,%s from %s WHERE %s;",
            "_id",
            "UPPER(icao) as icao",
            "icaodesc",
            "airports",
            usaOnly ?
                //only search the united states
                String.format(
                    "%s = 'United States' AND %s like ? AND %s != ''",
                    "country",
                    "icao",
                    "icaodesc"
                ):
                //search all countries            
                String.format(
                    "%s like ? AND %s != ''",
                    "icao",
                    "icaodesc"
                )
        );
        
        SQLiteDatabase db = helper.getReadableDatabase();
        // The text is bound as a parameter, so quotes in it cannot change the SQL, but any % or _
        // the user types still acts as a wildcard. For example, "kb" binds "%kb%" and matches
        // every icao containing kb.
        Cursor tmpCursor = db.rawQuery(sql, new String[] {"%" + searchText + "%"});
        tmpCursor.moveToFirst();
        // Hands the cursor to the activity so the activity deactivates and requeries it along with
        // its own lifecycle.
        startManagingCursor(tmpCursor);
        // onListItemClick reads this field, so it must always be the cursor behind the current
        // adapter. The one it replaces is closed.
        if (cursor != null) {
            stopManagingCursor(cursor);
            cursor.close();
        }
        cursor = tmpCursor;
        
        //map cursor to layout
        ListAdapter adapter = new SimpleCursorAdapter(
            this, 
            R.layout.search_items, 
            cursor,    
            new String[] {"icao","icaodesc"}, 
            new int[] {R.id.search_icao,R.id.search_icaodesc});
        //now set the adapter
        setListAdapter(adapter);
        //finally, notify them of the data changes
        ((SimpleCursorAdapter)adapter).notifyDataSetChanged();
    }
    
    public void afterTextChanged(Editable s) {
        
    }

    public void beforeTextChanged(
        CharSequence s, 
        int start, 
        int count, 
        int after) 
    {
        
    }
    
    public void onClick(View view) {
        // Each branch disables the pressed button and enables the other, so the disabled button
        // always marks the current scope. The search then runs again with the text already in the
        // box.
        if (view.getId() == usaButton.getId()) {
            usaOnly = true;
            usaButton.setEnabled(false);
            allButton.setEnabled(true);
            search(searchBox.getText().toString());
        } else if (view.getId() == allButton.getId()) {
            usaOnly = false;
            allButton.setEnabled(false);
            usaButton.setEnabled(true);
            search(searchBox.getText().toString());
        } else {
            app.log.info("Unknown button Selected from SearchActivity with view id: %s", view.getId());
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.search_activity);

        app = SolnoViaApp.getInstance();
        
        menuHelper = new MenuHelper();
        
        usaButton = (Button) findViewById(R.id.search_usa_button);
        usaButton.setEnabled(false);//default to US search starting place
        usaButton.setOnClickListener(this);
        allButton = (Button) findViewById(R.id.search_all_button);
        allButton.setEnabled(true);
        allButton.setOnClickListener(this);
         
        searchBox = (EditText) findViewById(R.id.SearchBox);
        // Registering the activity as watcher routes every edit through onTextChanged into search.
        searchBox.addTextChangedListener(this);
        //search for empty text
        search("");
    }
    
    /**
     * Called to populate the options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items here; MenuHelper fills the menu each time it is shown, in
        // onPrepareOptionsMenu.
        return true;
    }

    protected void onListItemClick(
        ListView list, 
        View view, 
        int position, 
        long id) 
    {
        super.onListItemClick(list, view, position, id);
        
        // The position maps straight to a cursor row because the adapter was built on this cursor.
        // moveToPosition returns false for an out-of-range row, and that case is logged instead of
        // launched.
        if (cursor.moveToPosition(position)) {
            ChannelsActivity.launch(
                this, 
                cursor.getString(
                    cursor.getColumnIndex("icao")
                )
            ); 
        } else {
            app.log.error(
                "SearchActivity: Failed to move the cursor to the position %d", 
                position
            );
        }
    }

    /**
     * Called to handle option menu item selections
     * @param item The option menu items.
     * @return True if the item was handled, false otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuHelper.handleItemSelected(this, item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return menuHelper.prepareMenu(this, menu);
    }

    public void onTextChanged(
        CharSequence s, 
        int start, 
        int before, 
        int count) 
    {
        // Runs a new database query on every keystroke. The other two TextWatcher callbacks stay
        // empty, so this is the only hook that searches.
        search(s.toString());
    }
 
}
