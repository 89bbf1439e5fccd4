/*
 * Document load task that builds the document source from the file-browser entry given at
 * construction. DropboxFileRef and DriveFileRef entries get their own source types wrapping the
 * entry and path; any other entry falls back to the plain file load of DocumentLoadTask.
 */
package com.solvalio.viewer.pager;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.source.BrowserFileSource;
import com.solvalio.android.pdf.source.NamedFileSource;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.views.filebrowser.entries.DriveFileRef;
import com.solvalio.views.filebrowser.entries.DropboxFileRef;
import com.solvalio.views.filebrowser.entries.FileReference;

public class FileBrowserLoadTask extends DocumentLoadTask {
	FileReference browserItem;

	public FileBrowserLoadTask(PdfViewerController host, FileReference browserItem) {
		// This constructor sets no page number or saved position, so after loading pageIndex stays
		// -1 and pageTarget stays null.
		super(host);
		this.browserItem = browserItem;
	}

	@Override
	protected PdfDocument loadFromPath(String path) throws PdfException {
		if(browserItem instanceof DropboxFileRef) {
			return this.host.createDocument(new NamedFileSource((DropboxFileRef) browserItem, path), host, host.getActivity());
		} else if(browserItem instanceof DriveFileRef) {
			return this.host.createDocument(new BrowserFileSource((DriveFileRef) browserItem, path), host, host.getActivity());
		} else {
			return super.loadFromPath(path);
		}
	}
	
}
