/*
 * Carries a colour picker's result back into a BorderColorEditor when the picker closes.
 * Dismissing without a selection leaves the editor unchanged, while a null selection clears
 * selectedColor, which saveValues treats as removing the fill.
 */
package com.solvalio.notes.annotation.settings;

import android.content.DialogInterface;

import com.solvalio.notes.dialog.ColorPickerDialog;

class ColorPickerDismissListener implements DialogInterface.OnDismissListener {
	final BorderColorEditor editor;
	private final ColorPickerDialog colorDialog;

	ColorPickerDismissListener(BorderColorEditor editor, ColorPickerDialog colorDialog) {
		this.editor = editor;
		this.colorDialog = colorDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (colorDialog.isSelectionMade()) {
			editor.selectedColor = colorDialog.getSelectedColor();
			if (editor.selectedColor != null) {
				editor.fillColorButton.setColor(editor.selectedColor);
			} else {
				editor.fillColorButton.markSelected();
			}
		}
	}
}
