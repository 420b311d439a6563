package net.solnovia.solnovia_app;

import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Mutes STREAM_MUSIC while the phone rings or a call is off hook, and unmutes it when idle again.
 */
class CallStateListener extends PhoneStateListener {
	private final SolnoViaPlayerService service;

	CallStateListener(SolnoViaPlayerService service) {
		this.service = service;
	}

	@Override
	public final void onCallStateChanged(int state, String phoneNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
		case TelephonyManager.CALL_STATE_OFFHOOK:
			service.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			service.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			break;
		default:
			break;
		}
	}
}
