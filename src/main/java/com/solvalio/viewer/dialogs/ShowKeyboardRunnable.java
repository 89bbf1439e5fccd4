package com.solvalio.viewer.dialogs;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Runnable that shows the soft keyboard for the dialog's input field.
 */
class ShowKeyboardRunnable implements Runnable {
	/**
	 * The dialog to show the keyboard for.
	 */
	final TextInputDialog dialog;

	ShowKeyboardRunnable(TextInputDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		// Runs once the posted field is attached, so showSoftInput has a view to target.
		InputMethodManager imm = (InputMethodManager)dialog.editorModel.getDocument().getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(dialog.inputField, 0, null);
	}
}
