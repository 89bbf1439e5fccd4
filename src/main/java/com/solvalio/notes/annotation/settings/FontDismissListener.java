package com.solvalio.notes.annotation.settings;

import android.content.DialogInterface;

import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.notes.dialog.ListChoiceDialog;

/**
 * Detects when a user selected a font from the font name list and updates the
 * edit box
 * 
 */
class FontDismissListener implements DialogInterface.OnDismissListener {
	final TextSettingsPanel owner;

	FontDismissListener(TextSettingsPanel textSettingsPanel) {
		owner = textSettingsPanel;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		String value = ((ListChoiceDialog) dialog).getSelectedValue();
		// A blank selection, such as closing the list without choosing, keeps the current font
		// text.
		if (!PdfValueUtils.isBlank(value)) {
			// The chosen display name is stored directly in the box, which saveValues compares
			// with fontName.
			owner.fontEdit.setText(value);
		}
	}
}
