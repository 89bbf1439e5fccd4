/*
 * Keyboard-action listener for the page-number field. On the Go action with non-empty text it
 * parses the number, passes it to the selection listener and dismisses the dialog.
 */
package com.solvalio.viewer.pager;

import android.app.AlertDialog;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

class PageNumberEditorListener implements TextView.OnEditorActionListener {
	final PdfViewerController host;
	private final EditText input;
	private final PageSelectionListener listener;
	private final AlertDialog dialog;

	PageNumberEditorListener(PdfViewerController self, EditText input, PageSelectionListener listener, AlertDialog dialog) {
		host = self;
		this.input = input;
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
		boolean result = false;

		Editable value = input.getText();

		if (arg1 == EditorInfo.IME_ACTION_GO &&
				(value != null) &&
				(value.toString() != null) &&
				(!value.toString().equals(""))) {

			// Go is reported as handled even if parsing then fails, so the keyboard's default
			// action does not run.
			result = true;

			try {
				// A parse failure throws before both the listener call and the dismiss, which
				// leaves the dialog open; the parsed number is passed on with no range check.
				int pageNo = Integer.parseInt(value.toString());

				listener.onPageSelected(pageNo);
				dialog.dismiss();

			} catch (Exception e) {
				// Ignore.
			}
		}
		return result;
	}
}
