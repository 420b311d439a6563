/*
 * Lets the user pick exactly three of seven fixed menu labels and stores them in settings.
 * selectedCount mirrors how many rows are checked. restoreSelection seeds it from the saved
 * labels, and onItemClick adjusts it on each tap and reverts a fourth check. The OK button is
 * enabled only while the count is exactly three. OK saves the checked labels and finishes; Cancel
 * finishes without saving.
 */
package net.solnovia.solnovia_app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class MenuSelectActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Count of checked rows. It must stay in step with the ListView's check state, because the OK
	 * rule reads only this field.
	 */
	private int selectedCount;
	private String[] menuItems;
	private ListView menuList;
	private TextView titleView;
	private Button cancelButton;
	private Button okButton;
	private SolnoViaApp app;

	/**
	 * Checks each row whose label equals a saved entry and counts it. Matching uses the localized
	 * label text, so a saved entry that equals no current label is skipped.
	 */
	private void restoreSelection()
	{
		ArrayList<String> menuItemsTemp = app.settings.getMenuItems();
		for(int i = 0; i<menuItemsTemp.size(); i++)
		{
			for(int j = 0; j<menuItems.length; j++)
			{
				if (menuItems[j].equals(menuItemsTemp.get(i)))
				{
					menuList.setItemChecked(j, true);
					selectedCount++;
				}
			}
		}
		if(selectedCount!=3)
		{
			okButton.setEnabled(false);
		} else {
			okButton.setEnabled(true);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
			case R.id.menu_select_ok_button: {
				ArrayList<String> checkedItems = new ArrayList<String>();
				for(int i = 0; i<menuItems.length; i++)
				{
					if(menuList.isItemChecked(i))
					{
						// The saved text is the label at position i; a row's view may be off screen.
						checkedItems.add(menuItems[i]);
					}
				}
				// Labels are saved in list order, not in the order they were tapped.
				String toSave = FavoritesStore.serialize(checkedItems);
				app.log.debug("menuItems to save: %s",toSave);
				app.settings.setMenuItems(toSave);
				finish();
				break;
			}
			case R.id.menu_select_cancel_button: {
				finish();
				break;
			}
			default: {
				app.log.warn("Unknown button pressed in MenuSelectActivity with View %s", v);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menuselect_listview);

		//for debug logging, and user preferences
    	app = SolnoViaApp.getInstance();
    	
    	selectedCount = 0;
		// This order fixes the row positions; restoreSelection and the OK handler map positions
		// back to these labels.
		menuItems = new String[] { 
				getString(R.string.menu_usa),
				getString(R.string.menu_countries),
				getString(R.string.menu_top50),
				getString(R.string.menu_hf),
				getString(R.string.menu_usartcc),
				getString(R.string.menu_nearby),
				getString(R.string.menu_search) };
		
		menuList = (ListView) findViewById(R.id.MenuSelectList);
		titleView = (TextView) findViewById(R.id.MenuSelectTitle);
		okButton = (Button) findViewById(R.id.menu_select_ok_button);
		cancelButton = (Button) findViewById(R.id.menu_select_cancel_button);
		
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		titleView.setText(getString(R.string.select_three_items));
		ArrayAdapter<String> menuListAdapter = new ArrayAdapter<String>(this, R.layout.latc_simple_list_item_multiple_choice, menuItems);
		menuList.setAdapter(menuListAdapter);
		// Multiple-choice mode makes the ListView keep a check state per position, which the class
		// reads through isItemChecked.
		menuList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		menuList.setItemsCanFocus(false);
		menuList.setOnItemClickListener(this);
		// Runs after the adapter is set, so setItemChecked has rows to mark.
		restoreSelection();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
	
		// In multiple-choice mode the ListView toggles the row before calling this, so the check
		// state is already the new one. Example: with three checked, tapping a fourth finds it
		// checked with the count at 3, so it is unchecked again and the count stays 3.
		if (menuList.isItemChecked(index)) {
			//checking an item on
			if (selectedCount < 3) {
				selectedCount++;
			} else {
				menuList.setItemChecked(index, false);
			}
		} else {
			//unchecking an item
			selectedCount--;
		}
		
		for (int i = 0; i<menuItems.length; i++) {
			if (menuList.isItemChecked(i))
			{
				app.log.debug("Selected Menu Item at %s: %s", i, menuList.getItemAtPosition(i));
			}
		}
		menuList.invalidate();
		
		if(selectedCount!=3)
		{
			okButton.setEnabled(false);
		}
		else
		{
			okButton.setEnabled(true);
		}
	}
}
