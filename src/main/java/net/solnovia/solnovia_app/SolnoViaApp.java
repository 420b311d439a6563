/*
 * The Application subclass, which holds process-wide statics: the main handler, the local
 * broadcast manager, the connection flag, and the handles used to switch the connectivity receiver
 * on and off. It also sets up crash reporting, settings and the database helper.
 * updateConnectionState works together with ConnectivityChangedReceiver. On a loss it enables the
 * receiver, pauses the player service and broadcasts a change. On reconnection the receiver
 * resumes playback, disables itself and broadcasts again.
 */
package net.solnovia.solnovia_app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import net.solnovia.android.receivers.ConnectivityChangedReceiver;

public class SolnoViaApp extends Application {
    /**
     * Bound to the looper of the thread that first loads this class, which is the main thread when
     * the system creates the application. The player posts state changes and progress polls here.
     */
    public static Handler mainHandler = new Handler();
    private static ConnectivityManager connectivityManager;
    /**
     * Written by updateConnectionState and read by ConnectivityChangedReceiver right after it
     * calls that method.
     */
    public static boolean connected;
    private static ComponentName connectivityReceiver;
    private static PackageManager packageManager;
    public static LocalBroadcastManager localBroadcastManager;
    public AppSettings settings;
    public final Logger log = new Logger();

    public DatabaseHelper dbHelper;
    private static SolnoViaApp instance;
    private static Context appContext;

    /** The running application, set first thing in onCreate. */
    public static final SolnoViaApp getInstance() {
        return instance;
    }

    /**
     * Needs onCreate to have filled the static fields first. A disabled receiver means we were
     * online, so pause and the broadcast are sent once per outage, not on every call. Until first
     * set, the receiver's setting is DEFAULT, which is the manifest's disabled.
     */
    public static final void updateConnectionState() {
        final NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        // A missing active network counts as offline, as does one that is not both available and
        // connected.
        connected = ni != null && ni.isAvailable() && ni.isConnected();
        final boolean disabled = packageManager.getComponentEnabledSetting(
                connectivityReceiver) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        // connection lost: listen for connectivity changes and pause playback
        if (!connected && disabled) {
            packageManager.setComponentEnabledSetting(connectivityReceiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            final Intent pause = new Intent(appContext, SolnoViaPlayerService.class);
            pause.setAction("net.solnovia.solnovia_app.ACTION_PAUSE");
            appContext.startService(pause);
            localBroadcastManager.sendBroadcast(
                    new Intent("net.solnovia.solnovia_app.ACTION_CONNECTION_CHANGE"));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = this;
        Fabric.with(this, new Crashlytics());

        // The device's ANDROID_ID is used as the crash-report user identifier, and only when it is
        // non-empty.
        String uniqueId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(uniqueId)) {
            Crashlytics.setUserIdentifier(uniqueId);
        }

        // These four handles must be set before updateConnectionState runs, because it
        // dereferences them without checks.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityReceiver = new ComponentName(this, ConnectivityChangedReceiver.class);
        packageManager = getPackageManager();
        settings = new AppSettings(this);

        dbHelper = new DatabaseHelper(this);
    }
}
