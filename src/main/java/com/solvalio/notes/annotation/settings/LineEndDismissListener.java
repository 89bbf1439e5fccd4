/*
 * Writes the line end name picked in a ListChoiceDialog into whichever edit the LineEndEditor last
 * recorded as touched; a blank choice leaves that edit's text as it was.
 */
package com.solvalio.notes.annotation.settings;

import android.content.DialogInterface;

import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.notes.dialog.ListChoiceDialog;

class LineEndDismissListener implements DialogInterface.OnDismissListener {
	final LineEndEditor editor;

	LineEndDismissListener(LineEndEditor editor) {
		this.editor = editor;

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		String choice = ((ListChoiceDialog) dialog).getSelectedValue();
		if (!PdfValueUtils.isBlank(choice)) {
			editor.touchedEdit.setText(choice);
		}
	}
}
