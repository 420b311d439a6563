package net.solnovia.solnovia_app;

import java.io.File;

/**
 * The airport diagram saved by StreamTask, or null when there is none or it could not be fetched.
 */
public interface DiagramListener {
	void onDiagramDownloaded(File diagram);
}
