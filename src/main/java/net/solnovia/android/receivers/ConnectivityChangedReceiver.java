/*
 * Handles connectivity broadcasts while the app is waiting for the network to come back. Each
 * broadcast refreshes the shared connection state. When the device is online again, it asks the
 * player service to resume, disables itself so later changes are ignored until
 * SolnoViaApp.updateConnectionState enables it on the next loss, and notifies in-app listeners.
 * While still offline it does nothing more.
 */
package net.solnovia.android.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import net.solnovia.solnovia_app.SolnoViaPlayerService;
import net.solnovia.solnovia_app.SolnoViaApp;

public class ConnectivityChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SolnoViaApp.updateConnectionState();
        if (SolnoViaApp.connected) {
            Intent resume = new Intent(context, SolnoViaPlayerService.class);
            resume.setAction("net.solnovia.solnovia_app.ACTION_RESUME");
            context.startService(resume);

            // connection is back, stop listening for connectivity changes
            context.getPackageManager().setComponentEnabledSetting(
                    new ComponentName(context, ConnectivityChangedReceiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);

            // This local broadcast lets screens in the app refresh their online/offline display.
            SolnoViaApp.localBroadcastManager.sendBroadcast(
                    new Intent("net.solnovia.solnovia_app.ACTION_CONNECTION_CHANGE"));
        }
    }
}
