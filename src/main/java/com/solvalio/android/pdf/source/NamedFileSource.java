/*
 * File source whose display name is the file-name part of the wrapped entry's path, found with
 * ViewUtils, and not the local file's name.
 */
package com.solvalio.android.pdf.source;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.views.filebrowser.entries.DropboxFileRef;

public class NamedFileSource extends FileSource {

	DropboxFileRef entry;

	public NamedFileSource(DropboxFileRef entry, String path)
			throws PdfException {
		super(path);
		this.entry = entry;
	}

	public String getName() {
		return ViewUtils.getFileName(entry.getPath());
	}
}
