package net.solnovia.solnovia_app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The local copy of the feed's airport list: airports and their channels, replaced as a whole on
 * every load (CountriesTask) and read by the browsing screens.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "solnovia.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE airports (_id INTEGER PRIMARY KEY AUTOINCREMENT, icao TEXT,"
				+ " icaodesc TEXT, city TEXT, state TEXT, country TEXT, latitude REAL, longitude REAL)");
		db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " airport_id INTEGER, mount TEXT, description TEXT)");
	}

	/**
	 * The tables only cache the feed, which is loaded again at every start, so they are rebuilt.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS channels");
		db.execSQL("DROP TABLE IF EXISTS airports");
		onCreate(db);
	}

	/**
	 * Columns `_id` (the channel's), `icao` and `description` of the channel whose mount ends in
	 * "/" + mountName, compared exactly, so '_' or '%' in the name are plain characters.
	 */
	public final Cursor getChannel(Context context, String mountName) {
		String tail = "/" + mountName;
		return getReadableDatabase().rawQuery(
				"SELECT channels._id AS _id, icao, description FROM channels"
						+ " INNER JOIN airports ON airports._id = airport_id"
						+ " WHERE substr(mount, -length(?)) = ?",
				new String[] { tail, tail });
	}

	/**
	 * Replaces every airport and channel with the feed's airports shape in one transaction: on any
	 * error nothing is changed and the exception is thrown.
	 */
	public final void replaceAll(JSONArray airports) throws JSONException {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("channels", null, null);
			db.delete("airports", null, null);
			for (int i = 0; i < airports.length(); i++) {
				JSONObject airport = airports.getJSONObject(i).getJSONObject("airport");
				ContentValues row = new ContentValues();
				row.put("icao", FeedClient.text(airport, "icao"));
				row.put("icaodesc", FeedClient.text(airport, "icaodesc"));
				row.put("city", FeedClient.text(airport, "city"));
				row.put("state", FeedClient.text(airport, "state"));
				row.put("country", FeedClient.text(airport, "country"));
				row.put("latitude", airport.getDouble("latitude"));
				row.put("longitude", airport.getDouble("longitude"));
				long airportId = db.insertOrThrow("airports", null, row);

				JSONArray channels = airport.optJSONArray("channels");
				for (int j = 0; channels != null && j < channels.length(); j++) {
					JSONObject channel = channels.getJSONObject(j).getJSONObject("channel");
					ContentValues channelRow = new ContentValues();
					channelRow.put("airport_id", airportId);
					channelRow.put("mount", FeedClient.text(channel, "mount"));
					channelRow.put("description", FeedClient.text(channel, "description"));
					db.insertOrThrow("channels", null, channelRow);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
