/*
 * Checks that starting MainActivity loads the feed into the app's database and wires every main
 * button to its screen. It also checks that an unreachable feed shows a retry alert whose positive
 * button loads again. Each test starts with the feed up and the services bound, and ends with the
 * feed up again.
 */
package net.solnovia.solnovia_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start screen loads the feed into the database and opens the main screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Host.feedUp();
		Host.bindServices(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		// Brings the feed back after a test that took it down, so later tests do not inherit a
		// dead feed.
		Host.feedUp();
	}

	@Test
	public void startLoadsTheFeedAndOpensTheMainScreens() {
		MainActivity main = Host.startMain();

		SolnoViaApp app = SolnoViaApp.getInstance();
		Cursor airports = app.dbHelper.getReadableDatabase().rawQuery(
				"select icao, city, country from airports where icao = ?", new String[] { "kjfk" });
		assertTrue(airports.moveToFirst());
		assertEquals("New York", airports.getString(1));
		airports.close();
		// The count covers every channel row the load stored.
		assertEquals(23, DatabaseUtils.queryNumEntries(app.dbHelper.getReadableDatabase(), "channels"));
		assertEquals("Version 1.0", ((TextView) main.findViewById(R.id.solnovia_version)).getText());

		// buttons and screens are paired by index: each click must start the screen at the same
		// position.
		int[] buttons = { R.id.usa_button, R.id.countries_button, R.id.top50_button, R.id.hf_button,
				R.id.usartcc_button, R.id.nearby_button, R.id.favorites_button, R.id.search_button,
				R.id.prefs_button };
		Class<?>[] screens = { StatesActivity.class, CountriesActivity.class, Top50Activity.class,
				HFActivity.class, USARTCCActivity.class, NearbyActivity.class, FavoritesActivity.class,
				SearchActivity.class, SettingsActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void unreachableFeedOffersRetryThatLoadsAgain() throws Exception {
		Host.feedDown();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		// With the feed down, setup shows an alert, which nextAlert returns.
		AlertDialog alert = Host.nextAlert(controller::setup);
		MainActivity main = controller.get();
		assertEquals(main.getString(R.string.checkConnection),
				shadowOf(alert).getMessage().toString());
		// The buttons get no listeners until a load succeeds.
		assertTrue(!main.findViewById(R.id.usa_button).hasOnClickListeners());

		// The feed comes back before retry is pressed, so the reload succeeds and the buttons get
		// their listeners.
		Host.feedUp();
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleUntil(() -> main.findViewById(R.id.usa_button).hasOnClickListeners());
	}
}
