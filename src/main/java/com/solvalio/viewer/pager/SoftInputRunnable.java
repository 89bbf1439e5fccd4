/*
 * Asks the input method service to show the soft keyboard for one search field; as a Runnable it
 * can be posted to run once the field is ready for input.
 */
package com.solvalio.viewer.pager;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class SoftInputRunnable implements Runnable {
	final PdfViewerController	viewer;
	private final EditText		searchField;

	SoftInputRunnable(PdfViewerController viewer, EditText searchField) {
		this.viewer = viewer;
		this.searchField = searchField;
	}

	@Override
	public void run() {
		InputMethodManager mgr = (InputMethodManager) viewer.getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Flags 0 request an explicit show, and the null ResultReceiver means the outcome is not
		// reported back.
		mgr.showSoftInput(searchField, 0, null);
	}
}
