/*
 * Posted by TextSettingsPanel's constructor in read-only mode, so that once the view is running it
 * switches to tab index 1, focuses the note editor and opens the soft keyboard for it.
 */
package com.solvalio.notes.annotation.settings;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Sets the focus to the Annotation contents
 */
class FocusTextRunnable implements Runnable {
	final TextSettingsPanel owner;

	FocusTextRunnable(TextSettingsPanel _this) {
		owner = _this;
	}

	@Override
	public void run() {
		owner.getTabHost().setCurrentTab(1);
		owner.getNoteEdit().requestFocus();
		
		InputMethodManager inp = (InputMethodManager) owner.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inp.showSoftInput(owner.getNoteEdit(), 0, null);
	}
}
