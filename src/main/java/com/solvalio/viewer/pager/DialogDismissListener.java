/*
 * Opens the file picked in a FileBrowserDialog once that dialog is dismissed, reading the choice
 * from the dialog at that moment; a blank selected path opens nothing.
 */
package com.solvalio.viewer.pager;

import android.content.DialogInterface;

import com.solvalio.viewer.dialogs.files.FileBrowserDialog;
import com.solvalio.viewer.search.ViewUtils;

class DialogDismissListener implements DialogInterface.OnDismissListener {
	final PdfViewerController	viewer;
	private final FileBrowserDialog	nameProvider;

	DialogDismissListener(PdfViewerController viewer, FileBrowserDialog nameProvider) {
		this.viewer = viewer;
		this.nameProvider = nameProvider;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		String path = nameProvider.getSelectedPath();
		if (!ViewUtils.isBlank(path)) {
			viewer.openDocumentFromPath(path);
		}
	}
}
