package com.solvalio.notes.annotation.settings;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Posted so that it runs after the dialog is set up and visible.
 */
class ShowKeyboardTask implements Runnable {
	final NoteTextEditor editor;

	ShowKeyboardTask(NoteTextEditor editor) {
		this.editor = editor;
	}

	@Override
	public void run() {
		// Switch to the note tab and focus the note editor
		editor.getTabHost().setCurrentTab(1);
		editor.getNoteEdit().requestFocus();

		// Force keyboard to show
		InputMethodManager imm = (InputMethodManager) editor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus is requested first because the input method shows for the focused view. A null
		// receiver means no result callback.
		imm.showSoftInput(editor.getNoteEdit(), 0, null);
	}
}
