/*
 * Wraps one lazily created media player and turns its callbacks into service behaviour. play
 * stores the channel and starts the stream. The player reports back through onStateChanged and
 * onPlaybackTime, which post the foreground notification when playback begins and stop playback
 * when the sleep timer runs out. Pause and resume requests arrive as start commands, and a
 * call-state listener is registered for the service's lifetime where telephony exists.
 */
package net.solnovia.solnovia_app;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Bound service that owns the single SolnoViaPlayer, forwards its state and play-time callbacks to
 * one listener each, and runs in the foreground while a stream is playing.
 */
public class SolnoViaPlayerService extends Service implements PlayerCallback {
	
	private IBinder binder;
	private Notification notification;
	private PlayerStateListener stateListener;
	private PlayTimeListener timeListener;
	private TelephonyManager telephonyManager;
	private PhoneStateListener phoneListener;
	AudioManager audioManager;
	private SolnoViaPlayer player;
	private Channel channel;
	private SolnoViaApp app;
	boolean ready;

	/**
	 * Reports IDLE before the first play, because the player is created only then.
	 */
	public final PlayerState getState() {
        return player == null ? PlayerState.IDLE : player.getState();
    }

	public final void play(Channel newChannel) {

		//create reference to our channel object
		channel = newChannel;
		
		// The player is created once and reused. It reports to this service through
		// SolnoViaApp.mainHandler, so callbacks run on the main thread.
		if (player == null) {
			player = new SolnoViaPlayer();
			player.setPlaybackCallback(this);
		}

		try {
			// channel.mount must parse as a URL; if it does not, the trace is printed and nothing
			// plays.
			URL urlInfo = new URL(channel.mount);
			Log.i("SolnoViaPlayer", "Play pressed: "+urlInfo);
			player.play(urlInfo);
		}
		catch (MalformedURLException e) {
            e.printStackTrace();
        }
	}
	    
    public final void stop() {
        // Drops foreground status and removes its notification before the player stops.
        stopForeground(true);
        if (player != null)
            player.stop();
    }
    
    public final void setStateListener(PlayerStateListener following) {
    	stateListener = following;
    }
    
    /** Detaches following only while it is still the state listener. */
    public final void removeStateListener(PlayerStateListener following) {
        if (stateListener == following)
            stateListener = null;
    }

    /**
     * Only one time listener is kept; a new one replaces the old, and null detaches it.
     */
    public final void setTimeListener(PlayTimeListener following) {
    	timeListener = following;
    }
    
    public final String getUrl() {
        // Valid only after play has set a channel.
        return channel.mount;
    }
    
	@Override
	public final void onStateChanged(PlayerState oldState, PlayerState newState) {
		// Offline, this pauses the service (ACTION_PAUSE) until the network returns.
		if (newState == PlayerState.CONNECTING)
			SolnoViaApp.updateConnectionState();
		switch (newState) {
		case PLAYING: {
			String tickerText = "Playing " + channel.description;
			String contentText = channel.description;
			
			// Rebuilt on each PLAYING event so the text names the current channel. Because id 1 is
			// reused, startForeground replaces the previous notification.
			notification = new Notification(R.drawable.icon_tower, tickerText, System.currentTimeMillis());
			// FLAG_CANCEL_CURRENT drops the earlier PendingIntent, so a tap opens RadioActivity
			// for the current channel. CLEAR_TOP clears activities above an existing instance.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, RadioActivity.createIntent(this, channel).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_CANCEL_CURRENT);
			notification.setLatestEventInfo(this, "Playing SolnoVia Stream...", contentText, pendingIntent);
			// FLAG_NO_CLEAR keeps the notification when the user clears all notifications.
			notification.flags |= Notification.FLAG_NO_CLEAR;
			startForeground(1, notification);
			break;
		}
		default:
			break;
		}
		if (stateListener != null) {
			stateListener.onStateChanged(oldState, newState);
		}
	}

	@Override
	public final void onPlaybackTime(long timeMillis) {
		// The sleep timer's duration is in minutes and is compared with elapsed playback
		// milliseconds. Example: 30 minutes gives 30*1000*60 = 1800000, so playback stops at the
		// first tick at or past 30 minutes; a duration of 0 turns the timer off.
		if (player != null && app.settings.isTimerEnabled()) {
			if (app.settings.getDuration() != 0) {
				if (timeMillis >= (app.settings.getDuration()*1000*60)) {
					stop();
				}
			}
		}
		// The time listener still receives the tick that triggered the stop.
		if (timeListener != null)
			timeListener.onPlaybackTime(timeMillis);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
    public void onCreate() {
		super.onCreate();
    	app = SolnoViaApp.getInstance();
    	binder = new SolnoViaBinder(this);
        ready = false;
        telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        // Devices without telephony get neither a call-state listener nor an audio manager.
        if (telephonyManager != null) {
        	audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        	phoneListener = new CallStateListener(this);
        	telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        app.log.info("Service-CREATE");
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();
        if (telephonyManager != null && phoneListener != null) {
			// LISTEN_NONE unregisters the call listener added in onCreate.
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
    	app.log.info("Service-DESTROY");
		if (player != null) {
            player.stop();
        }
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Sent by SolnoViaApp when the network goes and by ConnectivityChangedReceiver when it returns.
		String action = intent == null ? null : intent.getAction();
		if ("net.solnovia.solnovia_app.ACTION_PAUSE".equals(action))
			stop();
		else if ("net.solnovia.solnovia_app.ACTION_RESUME".equals(action) && channel != null)
			play(channel);
		// START_STICKY asks the system to recreate the service after it is killed, delivering a
		// null intent.
		return START_STICKY;
	}
}
