package com.solvalio.notes.annotation.settings;

import android.content.DialogInterface;

import com.solvalio.notes.dialog.ColorPickerDialog;

/**
 * Detects when a user changed the color of the text and updates the text
 * color button
 * 
 */
class ColorDismissListener implements DialogInterface.OnDismissListener {
	final TextSettingsPanel owner;
	private final ColorPickerDialog colorDialog;

	ColorDismissListener(TextSettingsPanel textSettingsPanel, ColorPickerDialog colorPicker) {
		this.owner = textSettingsPanel;
		this.colorDialog = colorPicker;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Closing the picker without a selection leaves both the color and the button unchanged.
		if (colorDialog.isSelectionMade()) {
			int col = colorDialog.getSelectedColor();
			// Only the panel field changes here. The annotation gets the color when saveValues
			// finds it differs from savedColor.
			owner.color = col;
			owner.textColorButton.setColor(col);
		}
	}
}
