/*
 * Dialog button handler that dismisses the dialog, whichever button was pressed.
 */
package com.solvalio.android.render;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final PdfDocument doc;

	DismissClickListener(PdfDocument pdfDocument) {
		this.doc = pdfDocument;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
