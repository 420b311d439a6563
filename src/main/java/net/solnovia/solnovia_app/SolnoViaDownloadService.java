/*
 * Runs the app's background downloads as AsyncTasks, keeping one tracked task per kind and passing
 * each result to the callback given at start. Clients bind to get the DownloadBinder created in
 * onCreate, then call a start method. That method creates and executes a new task only when none
 * exists or the previous one has finished, and returns whether it did. The metar, stream status
 * and diagram starters also replace a cancelled task. Those three kinds and countries have cancel
 * methods, and onDestroy cancels every task that was created.
 */
package net.solnovia.solnovia_app;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

public class SolnoViaDownloadService extends Service {
	/**
	 * Created in onCreate and returned by every onBind call.
	 */
	private IBinder binder = null;
	private AirportsTask top50Task = null;
	private CountriesTask countryTask = null;
	private FrequenciesTask frequencyTask = null;
	private PlaybackTask streamStatusTask = null;
	private RadioTask artccTask = null;
	private HfTask hfTask = null;
	private StreamTask diagramTask = null;
	private ChannelsTask metarTask = null;

	/**
	 * Returns false when no diagram task exists or AsyncTask.cancel declines, as for an already
	 * finished task.
	 */
	public final boolean cancelDiagram() {
		boolean success = false;
		if (diagramTask != null) {
			// cancel(true) also interrupts the worker thread if the task is running.
			success = diagramTask.cancel(true);
		}
		return success;
	}

	public final boolean startCountries(DownloadCallback cb) {
		boolean started = false;
		// A pending or running task blocks a new start, and the callback passed in that case is
		// not used.
		if (countryTask == null
				|| countryTask.getStatus() == AsyncTask.Status.FINISHED) {
			countryTask = new CountriesTask(this, cb);
			countryTask.execute();
			started = true;
		}
		return started;
	}

	public final boolean startMetar(MetarListener metarListener, String mountName) {
		boolean started = false;
		// Unlike startCountries, a cancelled task also counts as free. After cancel(true), the old
		// task's status may not be FINISHED yet while its background work winds down.
		if (metarTask == null || metarTask.isCancelled()
				|| metarTask.getStatus() == AsyncTask.Status.FINISHED) {
			// A fresh task is needed each time, because an AsyncTask can be executed only once.
			metarTask = new ChannelsTask(this, metarListener, mountName);
			metarTask.execute();
			started = true;
		}
		return started;
	}

	public final boolean startTop50(ChannelLoadCallback cb) {
		boolean started = false;
		if (top50Task == null
				|| top50Task.getStatus() == AsyncTask.Status.FINISHED) {
			top50Task = new AirportsTask(this, cb);
			top50Task.execute();
			started = true;
		}
		return started;
	}

	public final boolean startStreamStatus(ElapsedTimeListener listener,
			String mount) {
		boolean started = false;
		// As with the METAR, a cancelled status task may be replaced at once.
		if (streamStatusTask == null || streamStatusTask.isCancelled()
				|| streamStatusTask.getStatus() == AsyncTask.Status.FINISHED) {
			streamStatusTask = new PlaybackTask(this, listener, mount);
			streamStatusTask.execute();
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
			// The full URL built by the caller is handed to the task unchanged.
			frequencyTask = new FrequenciesTask(this, cb, url);
			frequencyTask.execute();
			started = true;
		}
		return started;
	}

	public final boolean startArtcc(ArtccLoadCallback cb) {
		boolean started = false;
		if (artccTask == null
				|| artccTask.getStatus() == AsyncTask.Status.FINISHED) {
			artccTask = new RadioTask(this, cb);
			artccTask.execute();
			started = true;
		}
		return started;
	}

	public final boolean startDiagram(DiagramListener listener, String url,
			String fileName) {
		boolean started = false;
		// As with the METAR, a cancelled diagram task may be replaced at once.
		if (diagramTask == null || diagramTask.isCancelled()
				|| diagramTask.getStatus() == AsyncTask.Status.FINISHED) {
			// The task receives the source url and the fileName to use for the diagram.
			diagramTask = new StreamTask(this, listener, url, fileName);
			diagramTask.execute();
			started = true;
		}
		return started;
	}

	public final boolean cancelCountries() {
		boolean success = false;
		if (countryTask != null) {
			// Returns false when no countries task exists, or when cancel declines, as it does for
			// a task that has already finished.
			success = countryTask.cancel(true);
		}
		return success;
	}

	public final boolean cancelMetar() {
		boolean success = false;
		if (metarTask != null) {
			success = metarTask.cancel(true);
		}
		return success;
	}

	@Override
	public IBinder onBind(Intent intent) {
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
		for (AsyncTask<?, ?, ?> task : new AsyncTask<?, ?, ?>[] { top50Task, countryTask,
				frequencyTask, streamStatusTask, artccTask, hfTask, diagramTask, metarTask }) {
			// Null entries are kinds that were never started.
			if (task != null)
				task.cancel(true);
		}
	}

	public final boolean cancelStreamStatus() {
		boolean success = false;
		if (streamStatusTask != null) {
			// Returns false when no stream status task exists, or when cancel declines.
			success = streamStatusTask.cancel(true);
		}
		return success;
	}
}
