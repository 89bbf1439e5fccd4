package com.solvalio.viewer.dialogs;

import android.app.Activity;
import android.text.Editable;

/**
 * Runs off the UI thread. The EditText's context must be an Activity, or the cast fails.
 */
class LookupTask implements Runnable {

	final NoteTextWatcher watcher;
	private final Editable text;
	// The edit as the watcher recorded it when this lookup started, so later keystrokes do not
	// change it.
	final int start;
	final int count;
	private final String newText;
	private final String textBefore;

	LookupTask(NoteTextWatcher watcher, Editable text) {
		this.watcher = watcher;
		this.text = text;
		this.start = watcher.start;
		this.count = watcher.count;
		this.newText = watcher.newText;
		this.textBefore = watcher.textBefore;
	}

	@Override
	public void run() {
		// Runs the keystroke scripts on the typed text off the UI thread, then applies the result on
		// the UI thread
		final String newStr = watcher.noteHost.getWidgetAnnotation().runKeystroke(newText, textBefore, start);
		
		((Activity) watcher.editText.getContext()).runOnUiThread(new ReplaceTask(this, text, newStr));
	}	
			
}
