/*
 * Data source over a local file. The path constructor rejects a null or missing path with
 * PdfException. Reads go through a FileByteSource, and writes go through a FileOutputStream that
 * can append.
 */
package com.solvalio.android.pdf.source;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.content.FileByteSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileSource implements DataSource {

	protected File file;

	/**
	 * Leaves file null for subclasses to set; every method here dereferences it.
	 */
	public FileSource() {
	}

	public FileSource(String path) throws PdfException {
		if (path == null) {
			throw new PdfException("File name is null.");
		}
		file = new File(path);
		if (!file.exists()) {
			throw new PdfException("File does not exist: " + path);
		}
	}

	@Override
	public boolean isFileBased() {
		return true;
	}

	@Override
	public RandomData openData() throws FileNotFoundException {
		return new FileByteSource(getFile());
	}

	@Override
	public OutputStream openOutputStream(boolean append)
			throws FileNotFoundException {
		return new FileOutputStream(file, append);
	}

	@Override
	public String getName() {
		return file.getName();
	}

	@Override
	public String getCanonicalPath() {
		// Falls back to the absolute path when canonical resolution throws IOException, so a path
		// is always returned.
		String path = null;
		try {
			path = file.getCanonicalPath();
		} catch (IOException e) {
			path = file.getAbsolutePath();
		}
		;
		return path;
	}

	public File getFile() {
		return file;
	}

	public String getLocation() {
		return getCanonicalPath();
	}
}
