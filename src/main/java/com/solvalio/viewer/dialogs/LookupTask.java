package com.solvalio.viewer.dialogs;

import android.app.Activity;
import android.text.Editable;

/**
 * Runs off the UI thread. The EditText's context must be an Activity, or the cast fails.
 */
class LookupTask implements Runnable {

	final NoteTextWatcher watcher;
	private final Editable text;

	LookupTask(NoteTextWatcher watcher, Editable text) {
		this.watcher = watcher;
		this.text = text;
	}

	@Override
	public void run() {
		// Runs the keystroke scripts on the typed text off the UI thread, then applies the result on
		// the UI thread
		final String newStr = watcher.noteHost.getWidgetAnnotation().runKeystroke(watcher.newText, watcher.textBefore, watcher.start);
		
		((Activity) watcher.editText.getContext()).runOnUiThread(new ReplaceTask(this, text, newStr));
	}	
			
}
