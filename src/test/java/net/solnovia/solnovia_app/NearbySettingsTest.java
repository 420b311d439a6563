/*
 * Tests the Nearby list, its map, the Settings screen, menu selection and the options menu,
 * starting from the main screen that Host.startMain loads. Navigation clicks a button and then
 * builds the activity from the intent the shadow recorded, parcelled first by started. Location
 * fixes are simulated on the shadow LocationManager stored in locations, and the main looper is
 * idled so listeners see them. Settings written by one screen are read back through
 * SolnoViaApp.getInstance().settings, so later screens show them. Each menu test selects three
 * menu rows and checks that every options menu lists those entries in row order.
 */
package net.solnovia.solnovia_app;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Nearby, its map, Settings with the menu choice, the options menu. */
@RunWith(RobolectricTestRunner.class)
public class NearbySettingsTest {
	private MainActivity main;
	private LocationManager locations;

	@Before
	public void setUp() throws Exception {
		Host.feedUp();
		Host.bindServices(RuntimeEnvironment.getApplication());
		main = Host.startMain();
		locations = (LocationManager) main.getSystemService(Activity.LOCATION_SERVICE);
	}

	@Test
	public void nearbyListsAirportsInRangeNearestFirstAndOpensTheirChannels() {
		NearbyActivity nearby = open(main, R.id.nearby_button, NearbyActivity.class).get();
		// The fix arrives after Nearby is open, so its listener fills the list. Rows come nearest
		// first, and the first is KLGA at 9.65 km.
		fix(40.758, -73.9855);
		assertEquals(asList("Airports within 100 km", "KLGA", "KTEB", "KEWR", "KJFK", "KHPN", "KFRG"),
				shown(nearby));
		assertEquals("Distance:  9.65 km (5.99 mi)", row(nearby, 0, android.R.id.text2));

		ListView list = nearby.getListView();
		// Position 1 is KTEB in the list above, and its channels screen shows that code in the
		// title.
		list.performItemClick(list.getChildAt(1), 1, 1);
		ChannelsActivity channels = started(nearby, ChannelsActivity.class).get();
		assertEquals("Channels - KTEB", text(channels, R.id.CategoryTitle));

		// Refresh waits for a new fix; one far to the north leaves only KALB in range.
		nearby.findViewById(R.id.nearby_refresh_button).performClick();
		fix(42.65, -73.75);
		assertEquals(asList("Airports within 100 km", "KALB"), shown(nearby));
	}

	/** OK opens the location settings, coming back refreshes. */
	@Test
	public void nearbyAlertsWithoutProviderAndWithoutAirportsInRange() {
		// With location off, opening Nearby shows the no-provider alert, and its OK button starts
		// the location settings.
		shadowOf(locations).setLocationEnabled(false);
		ActivityController<NearbyActivity> controller = open(main, R.id.nearby_button,
				NearbyActivity.class);
		NearbyActivity nearby = controller.get();
		AlertDialog alert = alert(R.string.noLocationProviderBody);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(nearby).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

		shadowOf(locations).setLocationEnabled(true);
		// Pausing, delivering the result and resuming acts as a return from Settings. A fix with
		// no airport in range then raises the second alert, and the loop checks that no earlier
		// dialog is still showing.
		controller.pause();
		shadowOf(nearby).receiveResult(settings, Activity.RESULT_CANCELED, null);
		controller.resume();
		fix(38.0, -60.0);
		alert = alert(R.string.noNearbyAirports);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertTrue(dialog == alert || !dialog.isShowing());
		}
	}

	@Test
	public void nearbyRangeIsTruncatedFallsBackTo100AndIncludesItsBound() {
		// " 41.9 " is trimmed and truncated to 41, and a non-number falls back to 100.
		assertEquals(asList("Airports within 41 km", "KLGA", "KTEB", "KEWR", "KJFK"),
				nearbyWithin(" 41.9 ", 40.758, -73.9855));
		assertEquals(asList("Airports within 100 km", "KLGA", "KTEB", "KEWR", "KJFK", "KHPN", "KFRG"),
				nearbyWithin("abc", 40.758, -73.9855));
		// The fix sits on the coordinates the test expects for KLGA, so a range of 0 km still
		// keeps it because the bound is inclusive.
		assertEquals(asList("Airports within 0 km", "KLGA"), nearbyWithin("0", 40.7769, -73.874));
	}

	@Test
	public void mapFitsTheAirportsAndMeAndRemembersItsMode() {
		NearbyActivity nearby = open(main, R.id.nearby_button, NearbyActivity.class).get();
		fix(40.758, -73.9855);
		MapNearbyActivity map = open(nearby, R.id.nearby_map_button, MapNearbyActivity.class).get();
		MapView mapView = map.findViewById(R.id.nearbyMapView);
		MapController c = mapView.getController();
		// Spans KJFK to KHPN and KEWR to KFRG, centred between.
		assertEquals(asList(427200, 755300, 40853400, -73791050), asList(c.getLatitudeSpanE6(),
				c.getLongitudeSpanE6(), c.getCenter().getLatitudeE6(), c.getCenter().getLongitudeE6()));
		List<String> labels = new ArrayList<>();
		// Overriding drawText records every label the overlays draw, in order: the airport codes
		// in lower case and then the user's marker.
		mapView.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				labels.add(text);
			}
		});
		assertEquals(asList("klga", "kteb", "kewr", "kjfk", "khpn", "kfrg", "My location"), labels);

		// The standard mode is the default, and the button of the active mode is disabled.
		assertFalse(mapView.isSatellite() || map.findViewById(R.id.map_standard_button).isEnabled());
		map.findViewById(R.id.map_satellite_button).performClick();
		assertTrue(mapView.isSatellite() && !map.findViewById(R.id.map_satellite_button).isEnabled());
		// A fresh map screen opens in satellite mode, so the mode is stored beyond the activity.
		map = open(nearby, R.id.nearby_map_button, MapNearbyActivity.class).get();
		assertTrue(((MapView) map.findViewById(R.id.nearbyMapView)).isSatellite());
		assertFalse(map.findViewById(R.id.map_satellite_button).isEnabled());
	}

	@Test
	public void settingsAreShownKeptAndChooseTheMenuItems() {
		ActivityController<SettingsActivity> controller = settingsScreen();
		SettingsActivity settings = controller.get();
		// Defaults: a range of 100, a timer of 30, and both boxes unchecked.
		assertEquals(asList("100", "30", false, false), shown(settings));
		type(settings, R.id.settings_nearby_searchbox, "50");
		box(settings, R.id.settings_autostartcheckbox).setChecked(true);
		box(settings, R.id.settings_timercheckbox).setChecked(true);
		type(settings, R.id.settings_timerduration_searchbox, "15");
		// Pausing saves the fields, so the reopened screen shows the new values.
		controller.pause();

		settings = settingsScreen().get();
		assertEquals(asList("50", "15", true, true), shown(settings));

		// Rows 3, 4 and 6 then OK store the entries in row order.
		tap(open(settings, R.id.select_menu_items, MenuSelectActivity.class).get(), 3, 4, 6)
				.performClick();
		assertEquals(asList("HF", "U.S. ARTCC", "Search"), settings().getMenuItems());
	}

	@Test
	public void settingsWithANonNumberShowTheAlertAndSaveNothing() {
		ActivityController<SettingsActivity> controller = settingsScreen();
		SettingsActivity settings = controller.get();
		type(settings, R.id.settings_nearby_searchbox, "20");
		type(settings, R.id.settings_timerduration_searchbox, "ten");
		// An unparsable duration raises the cannotParseFloat alert on pause and saves neither
		// field, not even the valid range of 20.
		controller.pause();
		alert(R.string.cannotParseFloat);
		controller.resume();
		assertEquals(asList("100", "30", false, false), shown(settings));
	}

	@Test
	public void menuSelectRefusesAFourthChoice() {
		// A small screen, where the lower rows have no view.
		RuntimeEnvironment.setQualifiers("+h200dp");
		MenuSelectActivity select = Robolectric.buildActivity(MenuSelectActivity.class).setup().get();
		// Two choices leave OK disabled.
		assertFalse(tap(select, 0, 2).isEnabled());
		// Row 5 is the third choice, and row 6 would be a fourth, so it stays unchecked.
		tap(select, 5, 6);
		assertFalse(((ListView) select.findViewById(R.id.MenuSelectList)).isItemChecked(6));
		// Tapping row 2 unchecks it and row 4 checks, leaving rows 0, 4 and 5.
		tap(select, 2, 4).performClick();
		assertEquals(asList("U.S.A.", "U.S. ARTCC", "Nearby"), settings().getMenuItems());
	}

	@Test
	public void optionsMenuHoldsTheChosenEntriesAndOpensTheirScreens() {
		// The defaults show first; after rows 3, 4 and 6 are chosen, the Nearby screen's menu
		// holds the new entries.
		menu(main, asList("U.S.A.", "Countries", "Top 50"),
				StatesActivity.class, CountriesActivity.class, Top50Activity.class);
		tap(Robolectric.buildActivity(MenuSelectActivity.class).setup().get(), 3, 4, 6).performClick();
		menu(open(main, R.id.nearby_button, NearbyActivity.class).get(),
				asList("HF", "U.S. ARTCC", "Search"),
				HFActivity.class, USARTCCActivity.class, SearchActivity.class);
	}

	/** As the window opens the menu and picks each entry. */
	private static void menu(Activity activity, List<String> titles, Class<?>... screens) {
		// Creating and then preparing the panel fills the RoboMenu as a window would. Each
		// selection must be handled and must start its screen next.
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		assertEquals(titles.size(), menu.size());
		for (int i = 0; i < menu.size(); i++) {
			assertEquals(titles.get(i), menu.getItem(i).getTitle().toString());
			assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i)));
			assertEquals(screens[i].getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	private static <T extends Activity> ActivityController<T> open(Activity from, int button,
			Class<T> screen) {
		from.findViewById(button).performClick();
		return started(from, screen);
	}

	/** Builds the screen the activity started, its intent parcelled as Android does. */
	private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> screen) {
		Parcel parcel = Parcel.obtain();
		// The round trip through a Parcel serialises the extras for real. setDataPosition(0)
		// rewinds before reading, and the screen's class loader lets its own Parcelable extras be
		// read back.
		shadowOf(from).getNextStartedActivity().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent sent = Intent.CREATOR.createFromParcel(parcel);
		assertEquals(screen.getName(), sent.getComponent().getClassName());
		sent.setExtrasClassLoader(screen.getClassLoader());
		ActivityController<T> controller = Robolectric.buildActivity(screen, sent).setup();
		// Idling runs the work the new screen posted during setup.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** The fix comes first: Nearby takes it as the last known one. */
	private List<String> nearbyWithin(String range, double lat, double lon) {
		// The range and the fix are set before Nearby opens, so it reads both when it is created.
		settings().setNearbySearch(range);
		fix(lat, lon);
		return shown(open(main, R.id.nearby_button, NearbyActivity.class).get());
	}

	private void fix(double lat, double lon) {
		Location location = new Location("gps");
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(location);
		// Idling delivers the simulated fix to listeners on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog alert(int message) {
		// The latest alert must be showing and carry the given string resource.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(alert.getContext().getString(message), shadowOf(alert).getMessage().toString());
		return alert;
	}

	/** Taps the rows; gives the OK button. */
	private static View tap(MenuSelectActivity select, int... positions) {
		ListView list = select.findViewById(R.id.MenuSelectList);
		for (int position : positions) {
			// The position also serves as the row id.
			list.performItemClick(list.getChildAt(position), position, position);
		}
		return select.findViewById(R.id.menu_select_ok_button);
	}

	/** The title, then each row's ICAO. */
	private static List<String> shown(NearbyActivity nearby) {
		List<String> shown = new ArrayList<>();
		shown.add(text(nearby, R.id.NearbyTitle));
		for (int i = 0; i < nearby.getListAdapter().getCount(); i++) {
			// The first four characters of each row's text1 are taken as the airport code.
			shown.add(row(nearby, i, android.R.id.text1).substring(0, 4));
		}
		return shown;
	}

	private static List<Object> shown(SettingsActivity settings) {
		return asList(text(settings, R.id.settings_nearby_searchbox),
				text(settings, R.id.settings_timerduration_searchbox),
				box(settings, R.id.settings_autostartcheckbox).isChecked(),
				box(settings, R.id.settings_timercheckbox).isChecked());
	}

	private ActivityController<SettingsActivity> settingsScreen() {
		return open(main, R.id.prefs_button, SettingsActivity.class);
	}

	private static AppSettings settings() {
		return SolnoViaApp.getInstance().settings;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static CheckBox box(Activity activity, int id) {
		return activity.findViewById(id);
	}

	private static String row(NearbyActivity nearby, int position, int id) {
		// Each row view is built fresh from the adapter, so rows can be read without relying on
		// the list's laid-out children.
		return ((TextView) nearby.getListAdapter().getView(position, null, nearby.getListView())
				.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}
}
