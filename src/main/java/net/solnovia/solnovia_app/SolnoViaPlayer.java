/*
 * The public face of the streaming player. The constructor creates and starts a PlayerThread, and
 * play and stop forward requests to that thread. It also acts as the AudioTrack position listener:
 * its marker callback flags an underrun, which the thread handles on its next chunk. State changes
 * and progress polling are posted to the app's main handler through StateChangeRunnable and
 * PollRunnable. The static block loads the native library as soon as the class is initialized.
 */
package net.solnovia.solnovia_app;

import android.media.AudioTrack;
import android.util.Log;

import java.net.URL;

public class SolnoViaPlayer implements AudioTrack.OnPlaybackPositionUpdateListener {
    private Runnable progressRunnable = new PollRunnable(this);
    URL streamUrl;
    private PlayerThread playerThread;
    volatile PlayerCallback playbackCallback;
    volatile ErrorCallback errorCallback;
    volatile PlayerState state = PlayerState.IDLE;
    volatile long playbackStartTime;
    /**
     * Set from the AudioTrack callback; read and cleared by the player thread when it handles the
     * next decoded chunk.
     */
    boolean underrun = false;

    public SolnoViaPlayer() {
        playerThread = new PlayerThread(this);
        playerThread.start();
    }

    public PlayerState getState() {
        synchronized (state) {
            return state;
        }
    }

    @Override
    public void onMarkerReached(AudioTrack track) {
        synchronized (this) {
            Log.w("SolnoViaPlayer", "Underrun detected!");
            underrun = true;
        }
    }

    @Override
    public void onPeriodicNotification(AudioTrack track) {
    }

    public void play(URL url) {
        Log.i("SolnoViaPlayer", "Play requested: " + url);
        if (playerThread != null) {
            streamUrl = url;
            playerThread.getHandler();
            playerThread.startStream(streamUrl);
        }
    }

    public void setPlaybackCallback(PlayerCallback callback) {
        playbackCallback = callback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    final void startProgressUpdates() {
        // The start time is recorded when the thread begins playback, and the first poll runs 100
        // ms later.
        playbackStartTime = System.currentTimeMillis();
        SolnoViaApp.mainHandler.postDelayed(progressRunnable, 100);
    }

    public void stop() {
        Log.i("SolnoViaPlayer", "Stop requested");
        if (playerThread != null) {
            // The state stays STOPPING until the thread's reset sets it to IDLE.
            setState(PlayerState.STOPPING);
            playerThread.stopPlayback();
        }
    }

    final void stopProgressUpdates() {
        SolnoViaApp.mainHandler.removeCallbacks(progressRunnable);
    }

    void setState(PlayerState state) {
        // Only real changes are posted, and only once the field has changed, so listeners on the
        // main handler read the new state.
        if (this.state != state) {
            // The runnable carries the new state with it, so a later change cannot alter what this
            // post reports.
            StateChangeRunnable change = new StateChangeRunnable(this, state);
            this.state = state;
            SolnoViaApp.mainHandler.post(change);
        }
    }

    static {
        System.loadLibrary("solnovia");
    }
}
