/*
 * Runnable that builds a dialog from its builder, lets a touch outside cancel it, and hands it to
 * doc.showDialog.
 */
package com.solvalio.android.render;

import android.app.AlertDialog;

class ShowDialogTask implements Runnable {
	final PdfDocument doc;
	private final AlertDialog.Builder builder;

	ShowDialogTask(PdfDocument pdfDocument, AlertDialog.Builder builder) {
		this.doc = pdfDocument;
		this.builder = builder;
	}
	
	@Override
	public void run() {
		AlertDialog dialog = builder.create(); 
		dialog.setCanceledOnTouchOutside(true);
        doc.showDialog(dialog);
	}
}
