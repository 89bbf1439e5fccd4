/*
 * File source whose display name is the wrapped browser entry's title; the path must exist, as the
 * superclass checks.
 */
package com.solvalio.android.pdf.source;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.views.filebrowser.entries.DriveFileRef;

public class BrowserFileSource extends FileSource {
	private DriveFileRef entry;

	public BrowserFileSource(DriveFileRef entry, String path)
			throws PdfException {
		super(path);
		this.entry = entry;
	}

	public String getName() {
		return entry.getTitle();
	}
}
