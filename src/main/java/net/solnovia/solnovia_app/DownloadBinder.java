package net.solnovia.solnovia_app;

import android.os.Binder;

/**
 * Hands bound clients the download service itself (same process only).
 */
public class DownloadBinder extends Binder {
	public final SolnoViaDownloadService service;

	public DownloadBinder(SolnoViaDownloadService service) {
		this.service = service;
	}
}
