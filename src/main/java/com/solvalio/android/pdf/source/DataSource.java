package com.solvalio.android.pdf.source;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A data source.  The data source can either be File, in memory (byte[]) or mapped file.
 */
public interface DataSource {
	/**
	 * Creates a new output stream attached to this data source.
	 * 
	 * @param append true if new data should be added to the end of the existing data.
	 * @return an output stream that can write or append data to this data source
	 */
	OutputStream openOutputStream(boolean append) throws FileNotFoundException;
	/**
	 * Returns a user visible name for this data source.
	 */
	String getName();
	/**
	 * Returns the canonical path of this data source, if it has one.
	 */
	String getCanonicalPath();
	/**
	 * Creates a random access data instance for this data source.
	 * @return a random data instance for this data source.
	 */
	RandomData openData() throws IOException;
	/**
	 * Returns true if this is a file data source.
	 * @return true if this is a file data source.
	 */
	boolean isFileBased();
	/**
	 * Returns the file URL of this data source, or null when it has no canonical path.
	 */
	default String getUrl() {
		String path = getCanonicalPath();
		return path != null ? new File(path).toURI().toString() : null;
	}
}
