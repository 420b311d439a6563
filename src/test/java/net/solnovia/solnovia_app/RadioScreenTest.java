package net.solnovia.solnovia_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The radio screen's favorites, METAR, frequencies, radar, diagram and sharing, on channels of
 * the feed stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioScreenTest {
	/**
	 * Expected whole in the meta_data view of kjfk_twr once its METAR has loaded.
	 */
	private static final String KJFK_METAR = "KJFK 171551Z 31012KT 10SM FEW050 04/M07 A3012 RMK AO2 SLP199";
	/**
	 * Set by loadFeed; radio() loads the feed only while this is still null, so it loads once per
	 * test.
	 */
	private SolnoViaApp app;
	/**
	 * Holds the controller of the latest radio() call only, so a test can run that activity
	 * through pause, stop and destroy.
	 */
	private ActivityController<RadioActivity> radioController;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so a test that called feedDown cannot leave the next one without
		// a feed.
		Host.feedUp();
		Host.bindServices(RuntimeEnvironment.getApplication());
	}

	@Test
	public void favoritesAreSavedListedOpenedAndRemoved() {
		// Stored entries that show no row: an empty one and one of a channel no longer in the feed.
		loadFeed();
		// Neither stored entry may appear as a row; the list checked below holds only the two
		// channels saved through the radio screen.
		app.settings.setFavorites(FavoritesStore.serialize(new ArrayList<>(Arrays.asList("", "gone_twr"))));
		RadioActivity kjfk = radio("kjfk_twr");
		// Each click toggles the saved state, and the label names the next action. The first click
		// saves (Unsave), the second unsaves, and the third saves again, so kjfk_twr ends saved.
		for (String label : new String[] { "Unsave", "Save", "Unsave" }) {
			kjfk.findViewById(R.id.save_button).performClick();
			assertEquals(label, text(kjfk, R.id.save_button));
		}
		// khpn_twr is saved after kjfk_twr, which is the order the favorites rows are expected in.
		radio("khpn_twr").findViewById(R.id.save_button).performClick();

		FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		ListView list = favorites.getListView();
		assertEquals(Arrays.asList("KJFK - KJFK Tower", "KHPN - KHPN Tower"), items(list.getAdapter()));
		// A plain click on row 0 starts the radio, with that row's channel id as the extra.
		list.performItemClick(null, 0, 0);
		assertEquals(channelId("kjfk_twr"), openedChannel(favorites));

		// A long-click on row 1 (khpn_twr) opens a menu whose first item starts that radio and
		// whose second removes the entry.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		AlertDialog menu = getLatestAlertDialog();
		assertEquals("[Go to radio, Remove from favorites]", Arrays.toString(shadowOf(menu).getItems()));
		shadowOf(menu).clickOnItem(0);
		assertEquals(channelId("khpn_twr"), openedChannel(favorites));
		// A fresh long-click gives a new menu for the remove item.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		shadowOf(getLatestAlertDialog()).clickOnItem(1);
		// Removing the entry refreshes the same adapter, leaving only kjfk_twr.
		assertEquals(Arrays.asList("KJFK - KJFK Tower"), items(list.getAdapter()));
	}

	@Test
	public void metarShowsWhenBoundAndWhenPlayingStarts() {
		RadioActivity kjfk = radio("kjfk_twr");
		// radio() already waited out the loading text, so this is the METAR fetched on bind.
		assertEquals(KJFK_METAR, text(kjfk, R.id.meta_data));
		// PLAYING needs the player: its listener is called here.
		kjfk.onStateChanged(PlayerState.CONNECTING, PlayerState.PLAYING);
		// Entering PLAYING shows the loading text at once; idleUntil then runs the looper until
		// the fetched text replaces it.
		assertEquals(kjfk.getString(R.string.loading_metar), text(kjfk, R.id.meta_data));
		Host.idleUntil(() -> KJFK_METAR.equals(text(kjfk, R.id.meta_data)));

		RadioActivity khpn = radio("khpn_twr");
		// A channel without a METAR shows the no_metar string rather than an empty view.
		assertEquals(khpn.getString(R.string.no_metar), text(khpn, R.id.meta_data));
	}

	@Test
	public void frequenciesListNameOverFrequencyAndFailureOffersRetryAndCancel() throws Exception {
		RadioActivity kjfk = radio("kjfk_twr");
		kjfk.findViewById(R.id.freqs_button).performClick();
		// The frequencies screen is built from the intent the button started, so it gets the same
		// extras.
		Intent intent = shadowOf(kjfk).getNextStartedActivity();
		FrequenciesActivity freqs = Robolectric.buildActivity(FrequenciesActivity.class, intent).setup().get();
		// The adapter is set only once the fetch finishes, so its presence marks the end of
		// loading.
		Host.idleUntil(() -> freqs.getListAdapter() != null);
		// Each row is the description over the frequency.
		assertEquals(Arrays.asList("Tower\n119.1", "Tower (13R/31L)\n123.9"), items(freqs.getListAdapter()));

		// With the feed down, each new screen's fetch fails and shows an alert. The negative
		// button on the first alert finishes its screen.
		Host.feedDown();
		ActivityController<FrequenciesActivity> cancelled = Robolectric.buildActivity(FrequenciesActivity.class, intent);
		Host.nextAlert(cancelled::setup).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs anything the click posted before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cancelled.get().isFinishing());
		ActivityController<FrequenciesActivity> retried = Robolectric.buildActivity(FrequenciesActivity.class, intent);
		AlertDialog alert = Host.nextAlert(retried::setup);
		assertTrue(shadowOf(alert).getMessage().toString().startsWith(freqs.getString(R.string.the_following_error)));
		// The feed comes back before the positive button is pressed, so the retried fetch succeeds
		// and fills the list.
		Host.feedUp();
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleUntil(() -> retried.get().getListAdapter() != null);
	}

	@Test
	public void radarLoadsTheChannelsRadarAndBackStepsBackFirst() {
		RadioActivity kjfk = radio("kjfk_twr");
		kjfk.findViewById(R.id.wxRadar_button).performClick();
		RadarActivity radar = Robolectric.buildActivity(RadarActivity.class,
				shadowOf(kjfk).getNextStartedActivity()).setup().get();
		assertEquals("KJFK Tower", text(radar, R.id.WebViewTitle));
		WebView web = radar.findViewById(R.id.webview);
		// The page URL is the radarUrl resource with the channel's mount name appended.
		assertEquals(radar.getString(R.string.radarUrl) + "kjfk_twr", shadowOf(web).getLastLoadedUrl());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// While the WebView has history, back steps back in it and onKeyDown reports the key as
		// handled.
		shadowOf(web).setCanGoBack(true);
		assertTrue(radar.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		shadowOf(web).setCanGoBack(false);
		radar.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The up event carries FLAG_TRACKING because Activity.onKeyUp treats only a tracked,
		// uncancelled back release as a back press, and that press finishes the screen.
		radar.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK,
				0, 0, 0, 0, KeyEvent.FLAG_TRACKING));
		assertTrue(radar.isFinishing());
	}

	@Test
	public void diagramIsDownloadedOfferedToAViewerAndDeletedOnClose() throws Exception {
		// Makes startActivity throw when no activity resolves the intent, so the no-viewer path is
		// taken.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		RadioActivity khpn = radio("khpn_twr");
		// khpn_twr has no diagram, so the button only shows the no-diagram alert.
		assertEquals(khpn.getString(R.string.noDiagramTitle), shadowOf(Host.nextAlert(khpn.findViewById(R.id.diagram_button)::performClick)).getTitle().toString());

		RadioActivity kjfk = radio("kjfk_twr");
		// kjfk_twr's diagram downloads, but no viewer resolves, so an alert shows, nothing is
		// started, and the file stays in the files directory.
		assertEquals(kjfk.getString(R.string.noPDFViewer), shadowOf(Host.nextAlert(kjfk.findViewById(R.id.diagram_button)::performClick)).getMessage().toString());
		assertNull(shadowOf(kjfk).peekNextStartedActivity());
		File pdf = new File(kjfk.getFilesDir(), "Diagram_kjfk_twr.pdf");
		assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));

		// A default-category VIEW filter for application/pdf lets the next click's intent resolve
		// to this activity.
		ComponentName viewer = new ComponentName("pdf.viewer", "pdf.viewer.View");
		shadowOf(kjfk.getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW, "application/pdf");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(kjfk.getPackageManager()).addIntentFilterForActivity(viewer, filter);
		kjfk.findViewById(R.id.diagram_button).performClick();
		// The viewer is started only after the download, so the looper is idled until the intent
		// appears.
		Host.idleUntil(() -> shadowOf(kjfk).peekNextStartedActivity() != null);
		assertEquals(pdf.getAbsolutePath(), shadowOf(kjfk).getNextStartedActivity().getData().getPath());

		// Destroying the radio must delete the downloaded diagram.
		radioController.pause().stop().destroy();
		assertFalse(pdf.exists());
	}

	@Test
	public void shareTweetsThroughTheChooserAndPostsToFacebook() {
		RadioActivity kjfk = radio("kjfk_twr");
		String text = "Listening to KJFK Tower live on SolnoVia";
		kjfk.findViewById(R.id.twitter).performClick();
		// The Twitter button starts a chooser that wraps an ACTION_SEND carrying the text.
		Intent chooser = shadowOf(kjfk).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));

		// The posts list is static and outlives each test, so only posts added after this count
		// are compared.
		int posted = Facebook.getPosts().size();
		kjfk.findViewById(R.id.facebook).performClick();
		AlertDialog ask = getLatestAlertDialog();
		assertEquals(kjfk.getString(R.string.facebookPost), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(text), Facebook.getPosts().subList(posted, Facebook.getPosts().size()));
	}

	@Test
	public void nextMetarFetchIsSetForFiveOrThirtyFivePastTheHour() {
		RadioActivity kjfk = radio("kjfk_twr");
		// The last task scheduled on the main looper is taken as the next METAR fetch; its due
		// uptime minus now is the delay.
		long delay = shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis()
				- SystemClock.uptimeMillis();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(System.currentTimeMillis() + delay);
		assertTrue(delay > 0 && delay <= 30 * 60 * 1000);
		// Fetches fall at 5 or 35 past the hour, so the delay is at most 30 minutes. For example,
		// at 10:20 the next fetch is 10:35, 15 minutes on. Up to 2 seconds are allowed for time
		// passing between scheduling and this check.
		assertTrue(at.getTime().toString(), (at.get(Calendar.MINUTE) == 5 || at.get(Calendar.MINUTE) == 35)
				&& at.get(Calendar.SECOND) <= 2);

		// Advancing the looper by the delay fires the fetch, which shows the loading text and then
		// the METAR.
		shadowOf(Looper.getMainLooper()).idleFor(delay, TimeUnit.MILLISECONDS);
		assertEquals(kjfk.getString(R.string.loading_metar), text(kjfk, R.id.meta_data));
		Host.idleUntil(() -> KJFK_METAR.equals(text(kjfk, R.id.meta_data)));
	}

	@Test
	public void favoritesStoreRoundTripsEveryEntry() {
		// The round trip must keep the empty entry and the entry with a space, in order.
		ArrayList<String> items = new ArrayList<>(Arrays.asList("kjfk_twr", "", "Top 50", "khpn_twr"));
		assertEquals(items, FavoritesStore.deserialize(FavoritesStore.serialize(items)));
		assertTrue(FavoritesStore.deserialize(FavoritesStore.serialize(new ArrayList<>())).isEmpty());
		// A null store reads as no favorites.
		assertTrue(FavoritesStore.deserialize(null).isEmpty());
	}

	@Test
	public void getChannelMatchesTheWholeMountName() {
		loadFeed();
		// getChannel takes a bare mount name and must match the whole name.
		Cursor c = app.dbHelper.getChannel(app, "kjfk_gnd");
		assertTrue(c.moveToFirst() && c.getCount() == 1);
		assertEquals(channelId("kjfk_gnd"), c.getLong(c.getColumnIndex("_id")));
		assertEquals("kjfk", c.getString(c.getColumnIndex("icao")));
		// Each of these must find no row: a name missing its first letter, and names using the SQL
		// LIKE wildcards _ and %.
		for (String name : new String[] { "jfk_gnd", "kjfk_gn_", "kjfk%" }) {
			assertEquals(name, 0, app.dbHelper.getChannel(app, name).getCount());
		}
	}

	private void loadFeed() {
		// Starts the main screen so the feed is loaded into the database, then takes the
		// application instance that holds it.
		Host.startMain();
		app = SolnoViaApp.getInstance();
	}

	private long channelId(String name) {
		// mount holds the whole stream URL on the local feed port, so the name is turned into that
		// URL to find the id.
		Cursor c = app.dbHelper.getReadableDatabase().rawQuery("select _id from channels where mount = ?",
				new String[] { "http://127.0.0.1:" + Host.FEED_PORT + "/stream/" + name });
		// Fails with the channel's name if the load stored no such channel.
		assertTrue(name, c.moveToFirst());
		long id = c.getLong(0);
		c.close();
		return id;
	}

	/** The radio on that channel once its stream status and METAR are in. */
	private RadioActivity radio(String name) {
		if (app == null) {
			loadFeed();
		}
		Intent intent = new Intent(app, RadioActivity.class).putExtra("solnovia_extra_info_channel_id", channelId(name));
		radioController = Robolectric.buildActivity(RadioActivity.class, intent).setup();
		RadioActivity radio = radioController.get();
		// The save button gets its listener once the screen is wired; the other two checks wait
		// for the status and METAR fetches to finish.
		Host.idleUntil(() -> radio.findViewById(R.id.save_button).hasOnClickListeners()
				&& !radio.getString(R.string.pending).equals(text(radio, R.id.channelStatus))
				&& !radio.getString(R.string.loading_metar).equals(text(radio, R.id.meta_data)));
		return radio;
	}

	private static List<Object> items(Adapter a) {
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			items.add(a.getItem(i));
		}
		return items;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static long openedChannel(Activity from) {
		// Gives -1 when the started intent has no channel extra, which then fails the comparison.
		return shadowOf(from).getNextStartedActivity().getLongExtra("solnovia_extra_info_channel_id", -1);
	}
}
