package net.solnovia.solnovia_app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import net.solnovia.stubs.FeedServer;

import org.robolectric.Robolectric;

/**
 * The host's part that Android would do: the feed stand-in on this machine, the bound services'
 * binders, and the main looper.
 */
final class Host {
	static final int FEED_PORT = 8347;
	private static FeedServer feed;

	static void feedUp() throws Exception {
		if (feed == null) {
			feed = FeedServer.start(FEED_PORT);
		}
	}

	static void feedDown() {
		if (feed != null) {
			feed.stop();
			feed = null;
		}
	}

	/** Creates each service and hands its binder to whoever binds it, as Android would. */
	static void bindServices(Application app) {
		bind(app, Robolectric.setupService(SolnoViaDownloadService.class));
		bind(app, Robolectric.setupService(SolnoViaPlayerService.class));
	}

	private static void bind(Application app, Service service) {
		Intent intent = new Intent(app, service.getClass());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, service.getClass()), service.onBind(intent));
	}

	/** The launcher screen, once the feed is in the database and its buttons open their screens. */
	static MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleUntil(() -> main.findViewById(R.id.usa_button).hasOnClickListeners());
		return main;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not met in 10 s");
	}

	/** Does the action and waits for a new alert, not a progress dialog. */
	static AlertDialog nextAlert(Runnable action) {
		AlertDialog before = getLatestAlertDialog();
		action.run();
		idleUntil(() -> getLatestAlertDialog() != before
				&& !(getLatestAlertDialog() instanceof ProgressDialog));
		return getLatestAlertDialog();
	}
}
