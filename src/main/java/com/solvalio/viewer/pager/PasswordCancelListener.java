/*
 * Cancel listener for the password dialog that stores an empty string as pending input when the
 * dialog is cancelled, for example by back or by an outside touch.
 */
package com.solvalio.viewer.pager;

import android.content.DialogInterface;

class PasswordCancelListener implements DialogInterface.OnCancelListener {
	final PasswordPromptRunnable owner;

	PasswordCancelListener(PasswordPromptRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		owner.host.setPendingInput("");
	}
}
