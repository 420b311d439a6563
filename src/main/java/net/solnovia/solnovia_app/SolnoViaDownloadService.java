package net.solnovia.solnovia_app;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

/**
 * Holds at most one task of each kind; each start method refuses while that kind is still running
 * and returns whether it started one.
 */
public class SolnoViaDownloadService extends Service {
	private IBinder binder = null;
	private AirportsTask airportTask = null;
	private CountriesTask countryTask = null;
	private FrequenciesTask frequencyTask = null;
	private PlaybackTask playbackTask = null;
	private RadioTask radioTask = null;
	private HfTask hfTask = null;
	private StreamTask streamTask = null;
	private ChannelsTask channelTask = null;

	/**
	 * Returns false when no stream task exists or AsyncTask.cancel declines, as for an already
	 * finished task.
	 */
	public final boolean cancelStream() {
		boolean success = false;
		if (streamTask != null) {
			success = streamTask.cancel(true);
		}
		return success;
	}

	public final boolean startCountries(DownloadCallback cb) {
		boolean started = false;
		// Only null or FINISHED allows a restart here, so a cancelled task that has not finished
		// blocks a new one.
		if (countryTask == null
				|| countryTask.getStatus() == AsyncTask.Status.FINISHED) {
			countryTask = new CountriesTask(this, cb);
			countryTask.execute();
			started = true;
		}
		return started;
	}

	public final boolean startChannels(MetarListener metarListener, String mountName) {
		boolean started = false;
		// A cancelled task also allows a restart, so a new one may start while the old one winds
		// down.
		if (channelTask == null || channelTask.isCancelled()
				|| channelTask.getStatus() == AsyncTask.Status.FINISHED) {
			channelTask = new ChannelsTask(this, metarListener, mountName);
			channelTask.execute();
			started = true;
		}
		return started;
	}

	public final boolean startAirports(ChannelLoadCallback cb) {
		boolean started = false;
		if (airportTask == null
				|| airportTask.getStatus() == AsyncTask.Status.FINISHED) {
			airportTask = new AirportsTask(this, cb);
			airportTask.execute();
			started = true;
		}
		return started;
	}

	public final boolean startPlayback(ElapsedTimeListener listener,
			String mount) {
		boolean started = false;
		// As with channels, a cancelled playback task may be replaced at once.
		if (playbackTask == null || playbackTask.isCancelled()
				|| playbackTask.getStatus() == AsyncTask.Status.FINISHED) {
			playbackTask = new PlaybackTask(this, listener, mount);
			playbackTask.execute();
			started = true;
		}
		return started;
	}

	public final boolean startHf(HfCallback cb) {
		boolean started = false;
		if (hfTask == null
				|| hfTask.getStatus() == AsyncTask.Status.FINISHED) {
			hfTask = new HfTask(this, cb);
			hfTask.execute();
			started = true;
		}
		return started;
	}

	public final boolean startFrequencies(FrequenciesCallback cb, String url) {
		boolean started = false;
		if (frequencyTask == null
				|| frequencyTask.getStatus() == AsyncTask.Status.FINISHED) {
			frequencyTask = new FrequenciesTask(this, cb, url);
			frequencyTask.execute();
			started = true;
		}
		return started;
	}

	public final boolean startRadio(ArtccLoadCallback cb) {
		boolean started = false;
		if (radioTask == null
				|| radioTask.getStatus() == AsyncTask.Status.FINISHED) {
			radioTask = new RadioTask(this, cb);
			radioTask.execute();
			started = true;
		}
		return started;
	}

	public final boolean startStream(DiagramListener listener, String url,
			String fileName) {
		boolean started = false;
		// As with channels, a cancelled stream task may be replaced at once.
		if (streamTask == null || streamTask.isCancelled()
				|| streamTask.getStatus() == AsyncTask.Status.FINISHED) {
			streamTask = new StreamTask(this, listener, url, fileName);
			streamTask.execute();
			started = true;
		}
		return started;
	}

	public final boolean cancelCountries() {
		boolean success = false;
		if (countryTask != null) {
			success = countryTask.cancel(true);
		}
		return success;
	}

	public final boolean cancelChannels() {
		boolean success = false;
		if (channelTask != null) {
			success = channelTask.cancel(true);
		}
		return success;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Set in onCreate, which runs before onBind, so every client receives the same binder.
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		binder = new DownloadBinder(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Tasks still running hold their screens' callbacks; they end with the service.
		for (AsyncTask<?, ?, ?> task : new AsyncTask<?, ?, ?>[] { airportTask, countryTask,
				frequencyTask, playbackTask, radioTask, hfTask, streamTask, channelTask }) {
			if (task != null)
				task.cancel(true);
		}
	}

	public final boolean cancelPlayback() {
		boolean success = false;
		if (playbackTask != null) {
			success = playbackTask.cancel(true);
		}
		return success;
	}
}
