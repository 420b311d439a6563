/*
 * Drives the radio screen against the local feed server from Host and the player service bound in
 * setUp, checking PlayerState changes, the play/stop button's drawable, the PCM written to
 * AudioTrack, and the reactions to calls, volume keys, connectivity and the sleep timer. Each test
 * opens a RadioActivity, either from the start screen or through open, and then polls with await.
 * await advances the main looper's clock in 50 ms steps while the player's own threads run in real
 * time. The fields app, radio and controller are shared by the helpers, and open replaces radio
 * and controller. tearDown waits for IDLE so that no player outlives its test.
 */
package net.solnovia.solnovia_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.solnovia.android.receivers.ConnectivityChangedReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A channel of the feed stand-in played through the player service. */
@RunWith(RobolectricTestRunner.class)
public class ListenTest {
	/**
	 * Targets the kjfk_twr mount on the port Host.feedUp listens on. Tests that need a failing or
	 * unanswered stream build their own URLs instead.
	 */
	private static final String STREAM = "http://127.0.0.1:" + Host.FEED_PORT + "/stream/kjfk_twr";
	private SolnoViaApp app;
	private RadioActivity radio;
	/**
	 * Holds the controller last built by open. The reconnect test keeps an older one so it can
	 * destroy a superseded screen.
	 */
	private ActivityController<RadioActivity> controller;

	@Before
	public void setUp() throws Exception {
		// feedUp does nothing if a server is already running, so one server is shared across tests
		// unless a test stops it with feedDown.
		Host.feedUp();
		app = (SolnoViaApp) RuntimeEnvironment.getApplication();
		// Binding must happen before any activity is built, so that the activity's bindService
		// receives the real binder that radio.playerService comes from.
		Host.bindServices(app);
	}

	/** Leaves no player thread streaming into the next test. */
	@After
	public void tearDown() throws Exception {
		// The stop is skipped when no screen was opened or its service never connected.
		if (radio != null && radio.playerService != null) {
			radio.playerService.stop();
			await(() -> state() == PlayerState.IDLE);
		}
	}

	@Test
	public void playsTheChannelsDecodedToneUntilStop() throws Exception {
		// Every buffer written to any AudioTrack is appended here, and format keeps the last
		// format seen. The listener runs on the player's thread, so both are guarded by the pcm
		// lock.
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		AudioFormat[] format = new AudioFormat[1];
		ShadowAudioTrack.OnAudioDataWrittenListener tap = (track, data, f) -> {
			synchronized (pcm) {
				pcm.write(data, 0, data.length);
				format[0] = f;
			}
		};
		// The audio listener is static, so the finally block removes it to keep later tests from
		// being tapped.
		ShadowAudioTrack.addAudioDataListener(tap);
		try {
			// As a new user: the start screen loads the feed, then the radio opens on one of its channels.
			MainActivity main = Host.startMain();
			// The first column of the channel row is read as the id that startWithChannelId takes.
			Cursor row = app.dbHelper.getChannel(app, "kjfk_twr");
			assertTrue(row.moveToFirst());
			RadioActivity.startWithChannelId(main, row.getLong(0));
			row.close();
			// startWithChannelId only records an intent, so the screen is built from the intent
			// the shadow captured.
			radio = Robolectric.buildActivity(RadioActivity.class, shadowOf(main).getNextStartedActivity())
					.setup().get();
			TextView status = radio.findViewById(R.id.channelStatus);
			// Play is tapped only after the channel check reports it up.
			await(() -> radio.getString(R.string.up).equals(status.getText().toString()));
			View button = radio.findViewById(R.id.play_stop_button);
			assertEquals(R.drawable.play_button, background(button));
			button.performClick();
			await(() -> state() == PlayerState.PLAYING);
			assertEquals(R.drawable.stop_button, background(button));
			assertEquals("Playing KJFK Tower",
					shadowOf(radio.playerService).getLastForegroundNotification().tickerText.toString());
			TextView elapsed = radio.findViewById(R.id.elapsedTime);
			// At least one second of playback must show, which means audio has already reached the
			// track.
			await(() -> elapsed.getText().toString().matches("00:00:0[1-9]"));

			// Holding the lock stops the player thread from appending while the bytes are
			// analysed.
			synchronized (pcm) {
				assertEquals(22050, format[0].getSampleRate());
				assertEquals(AudioFormat.ENCODING_PCM_16BIT, format[0].getEncoding());
				assertEquals(AudioFormat.CHANNEL_OUT_MONO, format[0].getChannelMask());
				byte[] b = pcm.toByteArray();
				int n = b.length / 2;
				double sum = 0;
				int crossings = 0;
				short last = 0;
				for (int i = 0; i < n; i++) {
					// Decodes 16-bit little-endian samples. The low byte is masked so it is not
					// sign-extended, and the high byte keeps the sign; for example, the bytes 0x00
					// 0x80 give -32768.
					short s = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
					sum += (double) s * s;
					// A sine wave changes sign twice per cycle, so the frequency is crossings / 2
					// over n / 22050 seconds. For example, 440 Hz over 66150 samples (3 s) gives
					// about 2640 crossings, and 2640 / 2 * 22050 / 66150 = 440.
					crossings += (s < 0) != (last < 0) ? 1 : 0;
					last = s;
				}
				double rms = Math.sqrt(sum / n), hz = crossings / 2.0 * 22050 / n;
				// The 3 s buffered before PLAYING at least, of tone.mp3: 440 Hz at an RMS of 10935.
				assertTrue("bytes " + b.length, b.length >= 3 * 22050 * 2);
				assertTrue("rms " + rms, rms > 9000 && rms < 13000);
				assertTrue("tone " + hz, hz > 420 && hz < 460);
			}

			// Stopping greys the button and removes its listener at once; it returns to play only
			// when the player reaches IDLE.
			button.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(R.drawable.stopbutton_disabled, background(button));
			assertFalse(button.hasOnClickListeners());
			await(() -> state() == PlayerState.IDLE);
			assertEquals(R.drawable.play_button, background(button));
			assertTrue(shadowOf(radio.playerService).isForegroundStopped());
		} finally {
			ShadowAudioTrack.removeAudioDataListener(tap);
		}
	}

	@Test
	public void downStreamShowsPendingThenDownWithTheAlert() throws Exception {
		List<Runnable> held = new ArrayList<>();
		// Queued AsyncTasks are held instead of run, so the pending status can be seen first. Each
		// task is then run on its own thread.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		// The test expects the server to report this mount as down.
		open("http://127.0.0.1:" + Host.FEED_PORT + "/stream/kfrg_twr");
		TextView status = radio.findViewById(R.id.channelStatus);
		assertEquals(radio.getString(R.string.pending), status.getText().toString());
		held.forEach(task -> new Thread(task).start());
		await(() -> radio.getString(R.string.down).equals(status.getText().toString()));
		assertEquals(radio.getString(R.string.streamUnavailable),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(radio.findViewById(R.id.play_stop_button).isEnabled());
	}

	@Test
	public void slowStreamShowsLoadingAndItsTapStops() throws Exception {
		// The socket uses an ephemeral port with a backlog of 1 and is never read or answered, so
		// the player stays CONNECTING. Closing it at the end of the try lets the stop finish.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			open("http://127.0.0.1:" + silent.getLocalPort() + "/stream/kjfk_twr");
			View button = radio.findViewById(R.id.play_stop_button);
			await(() -> button.hasOnClickListeners());
			button.performClick();
			await(() -> background(button) == R.drawable.loading_button);
			assertEquals(PlayerState.CONNECTING, state());
			button.performClick();
			// A tap while connecting moves the player to STOPPING synchronously. IDLE is awaited
			// only after the socket is closed.
			assertEquals(PlayerState.STOPPING, state());
		}
		await(() -> state() == PlayerState.IDLE);
	}

	/**
	 * The stream breaks and a reconnect is queued: Stop cancels it. A closed screen hears no more
	 * of the player, the newer screen on its channel does.
	 */
	@Test
	public void stopDuringAReconnectStaysStoppedAndOnlyTheNewestScreenHearsThePlayer() throws Exception {
		open(STREAM);
		View button = radio.findViewById(R.id.play_stop_button);
		await(() -> button.hasOnClickListeners());
		button.performClick();
		await(() -> state() == PlayerState.PLAYING);
		// Stopping the feed breaks the stream, and the player queues a reconnect (CONNECTING).
		Host.feedDown();
		await(() -> state() == PlayerState.CONNECTING);
		// The server is back before Stop, so a reconnect that still ran would succeed and show up
		// as a state change.
		Host.feedUp();
		button.performClick();
		await(() -> state() == PlayerState.IDLE);
		// Past the 2 s the reconnect waits, on the clock the player's looper goes by.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Real time lets the player's thread act on anything the clock advance released.
		Thread.sleep(500);
		assertEquals(PlayerState.IDLE, state());

		button.performClick();
		await(() -> state() == PlayerState.PLAYING);
		// The first screen is kept because open replaces both radio and controller.
		ActivityController<RadioActivity> closed = controller;
		open(STREAM);
		View newer = radio.findViewById(R.id.play_stop_button);
		await(() -> background(newer) == R.drawable.stop_button);
		closed.pause().stop().destroy();
		radio.playerService.stop();
		await(() -> background(newer) == R.drawable.play_button);
		// The destroyed screen's button is left on stop while the newer one returned to play, so
		// only the newest screen is updated.
		assertEquals(R.drawable.stop_button, background(button));
	}

	@Test
	public void autoStartPlaysAndTheSleepTimerStopsAfterItsMinutes() throws Exception {
		// With auto start the screen plays without a tap. A duration of 0 minutes disables the
		// timer.
		app.settings.setAutoStart(true);
		app.settings.setTimerEnabled(true);
		app.settings.setDuration(0);
		open(STREAM);
		await(() -> state() == PlayerState.PLAYING);
		// Play times as PollRunnable reports them: 0 minutes is no timer, else it stops at its minutes.
		radio.playerService.onPlaybackTime(3600000);
		app.settings.setDuration(1);
		// 59999 ms is just under one minute, so playback goes on.
		radio.playerService.onPlaybackTime(59999);
		assertEquals(PlayerState.PLAYING, state());
		// 60000 ms reaches the one-minute limit; the elapsed text updates at once and the stop
		// follows asynchronously.
		radio.playerService.onPlaybackTime(60000);
		assertEquals("00:01:00", ((TextView) radio.findViewById(R.id.elapsedTime)).getText().toString());
		await(() -> state() == PlayerState.IDLE);
		assertTrue(shadowOf(radio.playerService).isForegroundStopped());
	}

	@Test
	public void volumeBarAndKeysFollowStreamMusic() throws Exception {
		AudioManager audio = app.getSystemService(AudioManager.class);
		// The volume is set before the screen opens, so the bar's initial progress is read from
		// STREAM_MUSIC.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		open(STREAM);
		SeekBar bar = radio.findViewById(R.id.volbar);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
		assertEquals(5, bar.getProgress());
		Bundle value = new Bundle();
		value.putFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE, 9);
		assertTrue(bar.performAccessibilityAction(
				AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS.getId(), value));
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Each key press moves the volume one step: 9 up to 10, then down twice to 8.
		radio.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(10, bar.getProgress());
		radio.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		radio.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(8, bar.getProgress());
	}

	@Test
	public void ringingAndOffHookMuteTheStreamAndIdleUnmutes() throws Exception {
		open(STREAM);
		View button = radio.findViewById(R.id.play_stop_button);
		await(() -> button.hasOnClickListeners());
		button.performClick();
		await(() -> state() == PlayerState.PLAYING);
		AudioManager audio = app.getSystemService(AudioManager.class);
		// The states alternate so that each transition is checked in both directions. The mute is
		// asserted right after setCallState, so the screen must react synchronously.
		int[] calls = { TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_IDLE,
				TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE };
		for (int call : calls) {
			shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(call);
			assertEquals(call != TelephonyManager.CALL_STATE_IDLE, audio.isStreamMute(AudioManager.STREAM_MUSIC));
		}
	}

	@Test
	public void offlinePausesKeepingTheChannelAndOnlineResumesIt() throws Exception {
		ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
		ComponentName receiver = new ComponentName(app, ConnectivityChangedReceiver.class);
		PackageManager packages = app.getPackageManager();
		open(STREAM);
		View button = radio.findViewById(R.id.play_stop_button);
		await(() -> button.hasOnClickListeners());
		// With no active network, a tap on play starts ACTION_PAUSE and enables the connectivity
		// receiver instead of playing.
		shadowOf(network).setActiveNetworkInfo(null);
		button.performClick();
		Intent pause = nextStarted("net.solnovia.solnovia_app.ACTION_PAUSE");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packages.getComponentEnabledSetting(receiver));
		// The shadow records started services without delivering them, so the test delivers each
		// one itself with increasing start ids.
		radio.playerService.onStartCommand(pause, 0, 1);
		await(() -> state() == PlayerState.IDLE);
		// The pause keeps the channel's URL so it can be resumed later.
		assertEquals(STREAM, radio.playerService.getUrl());

		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The broadcast reaches the receiver, which starts ACTION_RESUME and disables itself
		// again.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Intent resume = nextStarted("net.solnovia.solnovia_app.ACTION_RESUME");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packages.getComponentEnabledSetting(receiver));
		radio.playerService.onStartCommand(resume, 0, 2);
		await(() -> state() == PlayerState.PLAYING);
	}

	/** The next service intent started with the action (as the host would deliver it), past the bindings. */
	private Intent nextStarted(String action) throws InterruptedException {
		Intent[] next = new Intent[1];
		// Drains started services, dropping any with another action (such as earlier starts) until
		// one matches. The array lets the lambda hand that intent out.
		await(() -> (next[0] = shadowOf(app).getNextStartedService()) != null && action.equals(next[0].getAction()));
		assertEquals(SolnoViaPlayerService.class.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Opens the radio screen on a channel with that mount, as Top 50 or a favorite would. */
	private void open(String mount) {
		// Only the mount and description are set. The description becomes the notification's
		// "Playing KJFK Tower".
		Channel channel = new Channel();
		channel.mount = mount;
		channel.description = "KJFK Tower";
		controller = Robolectric.buildActivity(RadioActivity.class, RadioActivity.createIntent(app, channel)).setup();
		radio = controller.get();
	}

	private PlayerState state() {
		return radio.playerService.getState();
	}

	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** Runs the main looper, its clock keeping pace, until the condition holds, for 20 s at most. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// The 20 s limit is measured in real time. The limit is checked after the condition, so a
		// condition met in the last round still passes.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in 20 s");
			}
			// Sleeping for as long as the looper clock advanced keeps looper time in step with the
			// real threads.
			Thread.sleep(50);
		}
	}
}
