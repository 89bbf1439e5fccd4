/*
 * Dialog click listener that asks the controller to show its save-as prompt, whichever button was
 * pressed.
 */
package com.solvalio.viewer.pager;

import android.content.DialogInterface;

class CloseDocumentListener implements DialogInterface.OnClickListener {
	final PdfViewerController host;

	CloseDocumentListener(PdfViewerController self) {
		host = self;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		host.promptSaveAs();
	}
}
