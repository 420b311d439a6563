package net.solnovia.solnovia_app;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

/**
 * The options menu every screen shows: the three entries chosen in MenuSelectActivity.
 */
public class MenuHelper {

	/** The seven labels, in MenuSelectActivity's order. */
	private static String[] labels(Context context) {
		return new String[] {
				context.getString(R.string.menu_usa),
				context.getString(R.string.menu_countries),
				context.getString(R.string.menu_top50),
				context.getString(R.string.menu_hf),
				context.getString(R.string.menu_usartcc),
				context.getString(R.string.menu_nearby),
				context.getString(R.string.menu_search) };
	}

	/** The saved labels, or the first three of the list while none are saved. */
	public final boolean prepareMenu(Activity activity, Menu menu) {
		menu.clear();
		ArrayList<String> items = SolnoViaApp.getInstance().settings.getMenuItems();
		if (items.isEmpty()) {
			String[] all = labels(activity);
			for (int i = 0; i < 3; i++) {
				items.add(all[i]);
			}
		}
		for (String item : items) {
			menu.add(item);
		}
		return true;
	}

	/** Opens the screen the item's title names; false for any other item. */
	public static boolean handleItemSelected(Activity activity, MenuItem item) {
		String title = String.valueOf(item.getTitle());
		String[] all = labels(activity);
		if (title.equals(all[0])) {
			StatesActivity.start(activity);
		} else if (title.equals(all[1])) {
			CountriesActivity.launch(activity);
		} else if (title.equals(all[2])) {
			Top50Activity.start(activity);
		} else if (title.equals(all[3])) {
			HFActivity.launch(activity);
		} else if (title.equals(all[4])) {
			USARTCCActivity.start(activity);
		} else if (title.equals(all[5])) {
			NearbyActivity.launch(activity);
		} else if (title.equals(all[6])) {
			SearchActivity.start(activity);
		} else {
			return false;
		}
		return true;
	}
}
