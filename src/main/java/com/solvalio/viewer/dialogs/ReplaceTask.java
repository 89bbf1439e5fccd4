package com.solvalio.viewer.dialogs;

import android.text.Editable;

class ReplaceTask implements Runnable {
	final LookupTask lookup;
	private final Editable text;
	private final String suggestion;

	ReplaceTask(LookupTask lookup, Editable text, String suggestion) {
		this.lookup = lookup;
		this.text = text;
		this.suggestion = suggestion;
	}

	@Override
	public void run() {
		// Replaces the range from start to start + count, as the watcher recorded it when the lookup
		// started, with the suggestion.
		text.replace(lookup.start, lookup.start + lookup.count, suggestion);
	}
		
}
