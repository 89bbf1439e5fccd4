package com.solvalio.viewer.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.solvalio.notes.views.actions.AnnotationAction;

/**
 * TextWatcher that asks the note host for a replacement of each text change
 * and applies it.
 */
public class NoteTextWatcher implements TextWatcher {
	/**
	 * Set in onTextChanged; afterTextChanged starts a lookup only when it is true.
	 */
	private boolean textChanged;

	private String previousText;

	EditText editText;
	int start;
	int count;
	String newText;
	String textBefore;

	AnnotationAction noteHost;

	public NoteTextWatcher(EditText editText, AnnotationAction noteHost) {
		this.editText = editText;
		this.noteHost = noteHost;

	}

	@Override
	public synchronized void afterTextChanged(Editable s) {
		// only look up a replacement when the text really changed
		if (textChanged) {
			// Each real change starts a new thread; ReplaceTask applies the result later on the UI
			// thread.
			new Thread(new LookupTask(this, s)).start();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Records the text about to be replaced, for comparison with the new text in
		// onTextChanged.
		previousText = s.subSequence(start, start + count).toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// get edit information
		this.start = start;
		this.count = count;
		// Holds the text outside the edited range: for "abXYcd" with start 2 and count 2,
		// textBefore is "abcd" and newText is "XY".
		this.textBefore = s.subSequence(0, start).toString();

		if (s.length() > start + count) {
			textBefore += s.subSequence(start + count, s.length());
		}

		newText = s.subSequence(start, start + count).toString();

		// figure out if this was a text change or not
		textChanged = !previousText.equals(newText);
	}
}
