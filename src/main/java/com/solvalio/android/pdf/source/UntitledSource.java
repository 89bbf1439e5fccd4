/*
 * Placeholder source named "Untitled" with no file and an empty canonical path. openData and
 * openOutputStream return null, so callers must check before reading or writing.
 */
package com.solvalio.android.pdf.source;

import java.io.OutputStream;

public class UntitledSource implements DataSource {

	private boolean opened = false;
	private String name = "Untitled";

	@Override
	public boolean isFileBased() {
		return false;
	}

	@Override
	public RandomData openData() {
		return null;
	}

	@Override
	public OutputStream openOutputStream(boolean append) {
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getCanonicalPath() {
		return "";
	}
}
