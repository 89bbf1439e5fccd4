/*
 * On the confirmation alert's yes button, saves to the file the save dialog recorded in
 * existingFile, then dismisses the save dialog.
 */
package com.solvalio.viewer.dialogs.files;

import android.content.DialogInterface;

/**
 * Listener for confirmation of overwriting existing file.
 *
 */
class OverwriteConfirmListener implements DialogInterface.OnClickListener {
	final SaveFileDialog dialog;
	
	OverwriteConfirmListener(SaveFileDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
   this.dialog.save(this.dialog.existingFile.getPath());
   this.dialog.dismiss();
	}
}
