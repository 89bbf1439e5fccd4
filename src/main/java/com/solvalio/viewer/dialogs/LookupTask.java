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
		// Look up the replacement off the UI thread, then apply it on the UI thread
		final String newStr = watcher.noteHost.getSuggestionSource().getSuggestion(watcher.newText, watcher.textBefore, watcher.start);
		
		((Activity) watcher.editText.getContext()).runOnUiThread(new ReplaceTask(this, text, newStr));
	}	
			
}
