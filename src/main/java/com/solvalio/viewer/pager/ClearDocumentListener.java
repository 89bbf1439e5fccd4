/*
 * Dialog click listener that calls the controller's saveToPath with a null path, whichever button
 * fired.
 */
package com.solvalio.viewer.pager;

import android.content.DialogInterface;

class ClearDocumentListener implements DialogInterface.OnClickListener {
	final PdfViewerController host;

	ClearDocumentListener(PdfViewerController self) {
		host = self;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		host.saveToPath((String) null);
	}
}
