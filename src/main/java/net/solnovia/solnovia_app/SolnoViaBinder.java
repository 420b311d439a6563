package net.solnovia.solnovia_app;

import android.os.Binder;

/**
 * Hands bound clients the player service itself (same process only).
 */
public class SolnoViaBinder extends Binder {
	public final SolnoViaPlayerService service;

	public SolnoViaBinder(SolnoViaPlayerService service) {
		this.service = service;
	}
}
