/*
 * Dialog click listener that does nothing when pressed and leaves any closing of the dialog to the
 * dialog itself.
 */
package com.solvalio.viewer.pager;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final PdfViewerController host;

	CancelDialogListener(PdfViewerController self) {
		host = self;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Do nothing.
	}
}
