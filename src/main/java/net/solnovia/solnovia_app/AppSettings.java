/*
 * Reads and writes each setting under its own key in the private "solnovia_prefs" file. Each
 * getter supplies a default while its key is unset. Each setter writes through apply(), which
 * updates the in-memory copy at once and writes to disk later, so a read right after a write
 * already sees the new value.
 */
package net.solnovia.solnovia_app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The user's settings, kept in one SharedPreferences file.
 */
public class AppSettings {
	/**
	 * These strings are the stored keys, so renaming one leaves values saved under the old name
	 * unread.
	 */
	private static final String FAVORITES = "favorites";
	private static final String AUTO_START = "auto_start";
	private static final String TIMER_ENABLED = "timer_enabled";
	private static final String DURATION = "duration";
	private static final String NEARBY_SEARCH = "nearby_search";
	private static final String STANDARD_MAP_MODE = "standard_map_mode";
	private static final String MENU_ITEMS = "menu_items";

	private final SharedPreferences prefs;

	public AppSettings(Context context) {
		// MODE_PRIVATE keeps the file readable by this app only.
		prefs = context.getSharedPreferences("solnovia_prefs", Context.MODE_PRIVATE);
	}

	/** The favorite mount names in FavoritesStore's format. */
	public final String getFavorites() {
		// Gives "" while nothing is saved, which FavoritesStore.deserialize turns into an empty
		// list.
		return prefs.getString(FAVORITES, "");
	}

	public final void setFavorites(String favorites) {
		prefs.edit().putString(FAVORITES, favorites).apply();
	}

	public final boolean isAutoStart() {
		return prefs.getBoolean(AUTO_START, false);
	}

	public final void setAutoStart(boolean autoStart) {
		prefs.edit().putBoolean(AUTO_START, autoStart).apply();
	}

	public final boolean isTimerEnabled() {
		return prefs.getBoolean(TIMER_ENABLED, false);
	}

	public final void setTimerEnabled(boolean enabled) {
		prefs.edit().putBoolean(TIMER_ENABLED, enabled).apply();
	}

	/** Sleep timer minutes. */
	public final int getDuration() {
		// Defaults to 30 while unset.
		return prefs.getInt(DURATION, 30);
	}

	public final void setDuration(int minutes) {
		prefs.edit().putInt(DURATION, minutes).apply();
	}

	/** Nearby range in km, as the text the user typed. */
	public final String getNearbySearch() {
		// Defaults to "100" and is kept as text, so it is never parsed here.
		return prefs.getString(NEARBY_SEARCH, "100");
	}

	public final void setNearbySearch(String range) {
		prefs.edit().putString(NEARBY_SEARCH, range).apply();
	}

	public final boolean isStandardMapMode() {
		// Defaults to true while unset.
		return prefs.getBoolean(STANDARD_MAP_MODE, true);
	}

	public final void setStandardMapMode(boolean standard) {
		prefs.edit().putBoolean(STANDARD_MAP_MODE, standard).apply();
	}

	/** The chosen options menu labels; empty while none are saved. */
	public final ArrayList<String> getMenuItems() {
		// The "" default deserializes to an empty list, which MenuHelper.prepareMenu fills with
		// the first three labels.
		return FavoritesStore.deserialize(prefs.getString(MENU_ITEMS, ""));
	}

	/** items: labels in FavoritesStore's format. */
	public final void setMenuItems(String items) {
		// Stored exactly as given, with no check of the format.
		prefs.edit().putString(MENU_ITEMS, items).apply();
	}
}
