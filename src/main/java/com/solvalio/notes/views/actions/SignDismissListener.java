/*
 * Connects a KeyStoreDialog's dismissal to SignAction.signWith, passing the text of the dialog's
 * path, password and alias fields.
 */
package com.solvalio.notes.views.actions;

import android.content.DialogInterface;

class SignDismissListener implements DialogInterface.OnDismissListener {
	final SignAction owner;
	private final com.solvalio.notes.dialog.KeyStoreDialog dialog;

	SignDismissListener(SignAction p_action, com.solvalio.notes.dialog.KeyStoreDialog ksd) {
		owner = p_action;
		dialog = ksd;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// On every dismissal, this reads the stored KeyStoreDialog rather than the DialogInterface
		// parameter.
		owner.signWith(this.dialog.getPathField().getText().toString(), this.dialog.getPasswordField().getText().toString(), this.dialog.getAliasField().getText().toString());
	}
}
