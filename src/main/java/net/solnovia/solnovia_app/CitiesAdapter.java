package net.solnovia.solnovia_app;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorTreeAdapter;

/**
 * A group per city, its children the airports (_id, icao) of that city in the activity's country
 * and, when there is one, state. The adapter closes each children cursor itself: on collapse,
 * and when the group cursor changes or is closed.
 */
public class CitiesAdapter extends SimpleCursorTreeAdapter {
	private final CitiesActivity activity;

	public CitiesAdapter(CitiesActivity activity, Cursor groupCursor, Context context, String[] from, int[] to,
			String[] childFrom, int[] childTo) {
		super(context, groupCursor, android.R.layout.simple_expandable_list_item_1, from, to,
				android.R.layout.simple_list_item_1, childFrom, childTo);
		this.activity = activity;
	}

	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		String city = groupCursor.getString(groupCursor.getColumnIndexOrThrow("city"));
		String selection;
		String[] args;
		if (activity.state == null) {
			selection = "country = ? AND city = ?";
			args = new String[] { activity.country, city };
		} else {
			selection = "country = ? AND state = ? AND city = ?";
			args = new String[] { activity.country, activity.state, city };
		}
		return activity.app.dbHelper.getReadableDatabase().query("airports",
				new String[] { "_id", "icao" }, selection, args, null, null, "icao");
	}
}
