/*
 * Carries a colour picked in a ColorPickerDialog back into the owning BasePropertiesDialog when
 * the picker closes, updating both newColor and the colour button.
 */
package com.solvalio.notes.options;

import android.content.DialogInterface;

import com.solvalio.notes.dialog.ColorPickerDialog;

class ColorDialogDismissListener implements DialogInterface.OnDismissListener {

	final BasePropertiesDialog dialog;
	private final ColorPickerDialog colorDialog;
	
	ColorDialogDismissListener (BasePropertiesDialog _dialog, ColorPickerDialog _colorDialog)
	{
		this.dialog = _dialog;
		this.colorDialog = _colorDialog;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Dismissing without a selection leaves newColor as it was, so saveValues sees no colour
		// change.
		if (this.colorDialog.isSelectionMade()) {
			Integer selectedColor = Integer.valueOf(this.colorDialog.getSelectedColor());
			this.dialog.newColor = selectedColor;
			this.dialog.colorButton.setColor(selectedColor);
		}
	}
}
