package net.solnovia.solnovia_app;

import android.media.AudioManager;
import android.widget.SeekBar;

/**
 * The radio's volume bar: a change the user makes sets STREAM_MUSIC to the bar's position.
 */
class VolumeChangeListener implements SeekBar.OnSeekBarChangeListener {
	private final RadioActivity activity;

	VolumeChangeListener(RadioActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
