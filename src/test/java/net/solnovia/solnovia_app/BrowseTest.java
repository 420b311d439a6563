/*
 * Drives the app screen by screen as a user would: it taps main-screen buttons, picks list rows
 * and expandable children, and checks the texts each list shows. Each step builds the next
 * activity from the intent the previous one recorded, through next. rows, groups and children
 * render adapter views and flatten them with text, so a row reads like "KJFK Tower|Listeners:
 * 412". Before every test, setUp brings the feed up, binds services and starts the main screen.
 */
package net.solnovia.solnovia_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Browsing from the main screen to a channel, against the feed stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	/**
	 * The main screen from Host.startMain, which every test starts from.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Host.feedUp();
		Host.bindServices(RuntimeEnvironment.getApplication());
		main = Host.startMain();
	}

	@After
	public void tearDown() throws Exception {
		// Brings the feed back up, because feedFailureOffersRetryAndCancel leaves it down after
		// its last pass.
		Host.feedUp();
	}

	@Test
	public void usaStatesCitiesAirportsChannelsToRadio() throws Exception {
		// tap clicks the button and builds the activity it started. The cast fails the test if
		// that activity is not a ListActivity.
		ListActivity states = (ListActivity) tap(main, R.id.usa_button);
		assertEquals(Arrays.asList("California", "Illinois", "New Jersey", "New York"), rows(states));
		// Position 3 is New York in the list just checked.
		CitiesActivity cities = (CitiesActivity) pick(states, 3);
		assertEquals(Arrays.asList("Albany", "Farmingdale", "New York", "White Plains"), groups(cities));
		// Group 2 is New York. Its children show ICAO codes in lower case.
		assertEquals(Arrays.asList("kjfk", "klga"), children(cities, 2));
		// Child 0 of group 2 is kjfk, which opens its channel list.
		ListActivity channels = (ListActivity) pickChild(cities, 2, 0);
		assertEquals(Arrays.asList("KJFK Tower", "KJFK Ground"), rows(channels));
		// Position 1 is KJFK Ground, so the radio must carry that channel and a mount ending in
		// its stream name.
		RadioActivity radio = (RadioActivity) pick(channels, 1);
		assertEquals("KJFK Ground", radio.channel.description);
		assertTrue(radio.channel.mount.endsWith("/stream/kjfk_gnd"));
	}

	@Test
	public void countriesCitiesAirportsChannels() throws Exception {
		ListActivity countries = (ListActivity) tap(main, R.id.countries_button);
		assertEquals(Arrays.asList("Canada", "United Kingdom"), rows(countries));
		// Position 1 is United Kingdom. Below, group 0 is London and child 1 is egll.
		CitiesActivity cities = (CitiesActivity) pick(countries, 1);
		assertEquals(Arrays.asList("London", "Manchester"), groups(cities));
		assertEquals(Arrays.asList("eglc", "egll"), children(cities, 0));
		ListActivity channels = (ListActivity) pickChild(cities, 0, 1);
		assertEquals(Arrays.asList("EGLL Tower"), rows(channels));
		RadioActivity radio = (RadioActivity) pick(channels, 0);
		assertTrue(radio.channel.mount.endsWith("/stream/egll_twr"));
	}

	@Test
	public void top50ListsByListenersAndOpensTheFeaturedChannel() throws Exception {
		// 23 rows, the first joining description and listener count. The opened channel is
		// featured but not active, unlike the HF and ARTCC ones.
		Channel channel = feedList(R.id.top50_button, 23, "KJFK Tower|Listeners:  412");
		assertTrue(channel.featured && !channel.active);
	}

	@Test
	public void hfListsTheFeedAndOpensTheActiveChannel() throws Exception {
		Channel channel = feedList(R.id.hf_button, 3,
				"North Atlantic Family A (Gander/Shanwick)|Listeners:  64");
		assertTrue(channel.active && !channel.featured);
	}

	@Test
	public void artccListsTheFeedAndOpensTheActiveChannel() throws Exception {
		Channel channel = feedList(R.id.usartcc_button, 3, "New York Center (ZNY)|Listeners:  152");
		assertTrue(channel.active && !channel.featured);
	}

	/** A successful load of no channels lists no rows. */
	@Test
	public void top50AndArtccListNoRowsForAnEmptyFeed() throws Exception {
		Top50Activity top50 = (Top50Activity) tap(main, R.id.top50_button);
		// Waits for the first load to attach an adapter, so the empty load below comes after it.
		Host.idleUntil(() -> top50.getListAdapter() != null);
		// Calls the callback directly with success, no error and an empty list, in the shape
		// RadioTask.onPostExecute uses.
		top50.onListLoaded(true, null, new ArrayList<Channel>());
		assertEquals(0, rows(top50).size());
		USARTCCActivity artcc = (USARTCCActivity) tap(main, R.id.usartcc_button);
		Host.idleUntil(() -> artcc.getListAdapter() != null);
		artcc.onListLoaded(true, null, new ArrayList<Channel>());
		assertEquals(0, rows(artcc).size());
	}

	@Test
	public void searchUsaOrAllCountriesQuotesFindNothingThenChannels() throws Exception {
		ListActivity search = (ListActivity) tap(main, R.id.search_button);
		TextView box = search.findViewById(R.id.SearchBox);
		// Kept so the test can check that typing swaps in a new cursor and closes this one.
		Cursor first = ((CursorAdapter) search.getListAdapter()).getCursor();
		box.setText("G");
		// The first text change must close the cursor it replaced.
		assertTrue(first.isClosed());
		// Before the all-countries button, G matches these two airports. After it, five rows
		// match.
		assertEquals(Arrays.asList("KLGA|LaGuardia Airport", "KFRG|Republic Airport"), rows(search));
		search.findViewById(R.id.search_all_button).performClick();
		assertEquals(5, rows(search).size());
		// A single and a double quote in the query must not break the search. They match nothing.
		box.setText("K'\"");
		assertEquals(0, rows(search).size());
		// Back to G in all-countries mode, where row 4 opens EGCC's channels.
		box.setText("G");
		ListActivity channels = (ListActivity) pick(search, 4);
		assertEquals(Arrays.asList("EGCC Tower"), rows(channels));
	}

	/** Children are the city's airports in the activity's country and, for the U.S., state. */
	@Test
	public void citiesChildrenKeepToTheirCountryAndState() throws Exception {
		// Adds a Springfield outside Illinois and a London in Canada, each of which must be
		// filtered out by state or by country.
		ContentValues row = new ContentValues();
		row.put("icao", "ksgf");
		row.put("city", "Springfield");
		row.put("state", "Missouri");
		row.put("country", "United States");
		SolnoViaApp.getInstance().dbHelper.getWritableDatabase().insert("airports", null, row);
		// The same ContentValues is reused. Every key is put again, so no value carries over from
		// the first row.
		row.put("icao", "cyxu");
		row.put("city", "London");
		row.put("state", "");
		row.put("country", "Canada");
		SolnoViaApp.getInstance().dbHelper.getWritableDatabase().insert("airports", null, row);

		// launch only starts the activity. next builds it from the recorded intent.
		CitiesActivity.launch(main, main.getString(R.string.united_states), "Illinois");
		CitiesActivity illinois = (CitiesActivity) next(main);
		// Only kspi: the Missouri Springfield inserted above is left out.
		assertEquals(Arrays.asList("kspi"), children(illinois, groups(illinois).indexOf("Springfield")));
		CitiesActivity.launch(main, "United Kingdom", null);
		CitiesActivity uk = (CitiesActivity) next(main);
		// Canada's cyxu stays out of London even though the city name matches.
		assertEquals(Arrays.asList("eglc", "egll"), children(uk, groups(uk).indexOf("London")));
	}

	/** Feed unreachable: each list's error dialog; Retry loads again, Cancel leaves. */
	@Test
	public void feedFailureOffersRetryAndCancel() throws Exception {
		// The same steps run for each of the three feed-backed lists.
		for (int button : new int[] { R.id.top50_button, R.id.hf_button, R.id.usartcc_button }) {
			// Down before the tap, so the list's first load fails and shows the error alert.
			Host.feedDown();
			ListActivity list = (ListActivity) tap(main, button);
			AlertDialog alert = errorDialog();
			assertTrue(shadowOf(alert).getMessage().toString()
					.startsWith(main.getString(R.string.the_following_error)));
			// Up again before Retry, so the reload succeeds and attaches an adapter.
			Host.feedUp();
			alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Host.idleUntil(() -> list.getListAdapter() != null);

			Host.feedDown();
			Activity again = tap(main, button);
			// The negative button is Cancel, after which the screen must be finishing.
			errorDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			Host.idleUntil(again::isFinishing);
		}
	}

	/** Taps a list screen's button and, once its feed list shows, its first row. */
	private Channel feedList(int button, int count, String first) throws Exception {
		ListActivity list = (ListActivity) tap(main, button);
		Host.idleUntil(() -> list.getListAdapter() != null);
		List<String> rows = rows(list);
		assertEquals(count, rows.size());
		assertEquals(first, rows.get(0));
		// Row 0 opens the radio, and its channel is returned for the caller's flag checks.
		return ((RadioActivity) pick(list, 0)).channel;
	}

	private AlertDialog errorDialog() {
		// Polls until the newest dialog is a showing alert. ProgressDialog extends AlertDialog, so
		// a loading spinner is excluded.
		Host.idleUntil(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)
					&& dialog.isShowing();
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static Activity tap(Activity from, int button) throws Exception {
		// performClick runs the listener at once. Under Robolectric the started intent is
		// recorded, not launched.
		from.findViewById(button).performClick();
		return next(from);
	}

	private static Activity pick(ListActivity from, int position) throws Exception {
		ListView list = from.getListView();
		// The id comes from the adapter so that click listeners reading it get the real row id. No
		// row view is passed.
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		return next(from);
	}

	private static Activity pickChild(CitiesActivity from, int group, int child) throws Exception {
		ExpandableListView list = from.getExpandableListView();
		// A child has a flat list position only while its group is expanded.
		list.expandGroup(group);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(null, flat, from.getExpandableListAdapter().getChildId(group, child));
		return next(from);
	}

	/** The activity the last one started, created from its intent as Android would. */
	@SuppressWarnings("unchecked")
	private static Activity next(Activity from) throws Exception {
		// Null if nothing was started, so the next call throws and the test fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> type = (Class<? extends Activity>) Class
				.forName(intent.getComponent().getClassName());
		// setup runs create, start, post-create, resume and visible, as a real launch would.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static List<String> rows(ListActivity activity) {
		List<String> rows = new ArrayList<String>();
		ListView list = activity.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row each time.
			rows.add(text(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	private static List<String> groups(CitiesActivity activity) {
		List<String> groups = new ArrayList<String>();
		ExpandableListAdapter adapter = activity.getExpandableListAdapter();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			// Group views are rendered collapsed, and only their text is used.
			groups.add(text(adapter.getGroupView(i, false, null, activity.getExpandableListView())));
		}
		return groups;
	}

	private static List<String> children(CitiesActivity activity, int group) {
		List<String> children = new ArrayList<String>();
		ExpandableListAdapter adapter = activity.getExpandableListAdapter();
		for (int i = 0; i < adapter.getChildrenCount(group); i++) {
			children.add(text(adapter.getChildView(group, i, false, null,
					activity.getExpandableListView())));
		}
		return children;
	}

	/** A row's texts as the user reads them, joined by "|". */
	private static String text(View view) {
		// Text views are read directly. Any other view must be a ViewGroup, or the cast below
		// throws. Children are read in order.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			texts.add(text(((ViewGroup) view).getChildAt(i)));
		}
		// For example, a row holding "KJFK Tower" and "Listeners:  412" gives "KJFK
		// Tower|Listeners:  412".
		return String.join("|", texts);
	}
}
