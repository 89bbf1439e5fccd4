/*
 * Negative-button listener for the password dialog that stores an empty string as pending input,
 * the same as cancelling does.
 */
package com.solvalio.viewer.pager;

import android.content.DialogInterface;

class PasswordDismissListener implements DialogInterface.OnClickListener {
	final PasswordPromptRunnable owner;

	PasswordDismissListener(PasswordPromptRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		owner.host.setPendingInput("");
	}
}
