/*
 * Supplies the Note tab's content by delegating to the dialog's createNoteTabView, which returns
 * the shared note editor.
 */
package com.solvalio.notes.options;

import android.view.View;
import android.widget.TabHost;

class NoteTabFactory implements TabHost.TabContentFactory {
	
	final BasePropertiesDialog dialog;

	NoteTabFactory (BasePropertiesDialog _dialog) {
		this.dialog = _dialog;
	}
	@Override
	public View createTabContent(String tag) {
		return dialog.createNoteTabView();
	}

}
