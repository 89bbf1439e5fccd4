/*
 * Runnable posted to the note editor that copies the dialog's saved noteText into it.
 */
package com.solvalio.notes.options;

class NoteTextUpdater implements Runnable {

	final BasePropertiesDialog dialog;

	NoteTextUpdater (BasePropertiesDialog _dialog) {
		this.dialog = _dialog;
	}

	public void run() {
		dialog.getNoteEdit().setText(dialog.noteText);
	}
}
