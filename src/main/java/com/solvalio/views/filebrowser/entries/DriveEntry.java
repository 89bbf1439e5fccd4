package com.solvalio.views.filebrowser.entries;

import com.google.api.services.drive.model.File;

/**
 * Implementation of a BrowserEntry to represent a file or folder on Google Drive 
 *
 */
public class DriveEntry implements BrowserEntry {
	private File driveFile;

	/**
	 * Constructor.
	 * 
	 */
	public DriveEntry(File df) {
		driveFile = df ;
	}
	
	public File getDriveFile() {
		return driveFile;
	}
	
	@Override
	public boolean isFolder() {
		// Drive marks folders by this MIME type, not by a flag.
		return driveFile.getMimeType().equals("application/vnd.google-apps.folder"); //$NON-NLS-1$
	}

	@Override
	public String getPath() {
		// Drive items carry no path; the Drive file object is reached through getDriveFile.
		return null;
	}

	@Override
	public String getName() {
		return driveFile.getTitle() ;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public long getSize() {
		// The size is a boxed Long and may be absent; any failure, such as unboxing null, yields
		// 0.
		long s = 0;
		try {
			s = driveFile.getFileSize();
		} catch (Exception e) {
			// do nothing
		}
		return s;
	}
}
