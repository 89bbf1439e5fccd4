/*
 * Dialog button listener that reads a page number from the text field, clamps it to the document's
 * page range and passes it to the selection listener.
 */
package com.solvalio.viewer.pager;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

class PageNumberDialogListener implements DialogInterface.OnClickListener {
	final PdfViewerController host;
	private final EditText input;
	private final PageSelectionListener listener;

	PageNumberDialogListener(PdfViewerController self, EditText input, PageSelectionListener listener) {
		host = self;
		this.input = input;
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		Editable value = input.getText();

		if ((value != null) && (value.toString() != null) && (!value.toString().equals(""))) {
			// Text that is not an integer throws NumberFormatException, which is swallowed, so no
			// page is selected.
			try {
				int pageNo = Integer.parseInt(value.toString());
				// Clamps to 1..page count: with 10 pages, 0 becomes 1 and 25 becomes 10.
				pageNo = pageNo >= 1
						? (pageNo > host.getDocument().getPageCount() ? host.getDocument().getPageCount() : pageNo)
						: 1;
				listener.onPageSelected(pageNo);
			} catch (Exception e) {
				// Ignore.
			}
		}

	}
}
