/*
 * Closes the overwrite confirmation alert on its negative button, leaving the save dialog open to
 * choose another name.
 */
package com.solvalio.viewer.dialogs.files;

import android.content.DialogInterface;

/**
 * Listener for overwrite cancel.
 *
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
	final SaveFileDialog dialog;
	
	CancelDialogListener(SaveFileDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
   dialog.cancel();
	}
}
