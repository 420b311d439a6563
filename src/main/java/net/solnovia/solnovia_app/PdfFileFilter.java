package net.solnovia.solnovia_app;

import java.io.File;
import java.io.FilenameFilter;

/** Accepts the file names that end in the given ending, e.g. ".pdf". */
public class PdfFileFilter implements FilenameFilter {
	private final String ending;

	public PdfFileFilter(String ending) {
		this.ending = ending;
	}

	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(ending);
	}
}
