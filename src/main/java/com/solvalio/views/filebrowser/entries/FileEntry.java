/*
 * Browser entry backed by a local File. Folder state, name, size and timestamp are read from the
 * file on each call, and the path is the activity's display form of the file.
 */
package com.solvalio.views.filebrowser.entries;

import com.solvalio.activities.viewer.FileBrowserActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileEntry implements BrowserEntry {
	/**
	 * A single formatter is shared by all entries: month/day/four-digit year, then a 12-hour clock
	 * with an AM/PM marker.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aaa"); //$NON-NLS-1$

	File file;

	/**
	 * Constructor.
	 * 
	 * @param file
	 */
	public FileEntry(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	@Override
	public boolean isFolder() {
		return file.isDirectory();
	}

	@Override
	public String getPath() {
		return FileBrowserActivity.getDisplayPath(file);
	}

	@Override
	public String getName() {
		return file.getName();
	}

	@Override
	public String getDescription() {
		return dateFormat.format(new Date(file.lastModified()));
	}

	@Override
	public long getSize() {
		// length() returns 0 when the file does not exist.
		return file.length();
	}
}
