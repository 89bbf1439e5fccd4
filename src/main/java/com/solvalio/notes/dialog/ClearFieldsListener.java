/*
 * Cancel handler for a KeyStoreDialog that empties its path, alias and password fields, so a
 * cancelled dialog keeps none of the typed values.
 */
package com.solvalio.notes.dialog;

import android.content.DialogInterface;

class ClearFieldsListener implements DialogInterface.OnCancelListener {
	final KeyStoreDialog dialog;
	
	ClearFieldsListener(KeyStoreDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.dialog.pathField.setText("");
		this.dialog.aliasField.setText("");
		this.dialog.passwordField.setText("");

	}

}
