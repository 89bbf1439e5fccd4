/*
 * OK-button listener for the password dialog that hands the typed text to the controller as
 * pending input.
 */
package com.solvalio.viewer.pager;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

class PasswordConfirmListener implements DialogInterface.OnClickListener {
	final PasswordPromptRunnable owner;
	private final EditText input;

	PasswordConfirmListener(PasswordPromptRunnable owner, EditText input) {
		this.owner = owner;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		Editable value = input.getText();

		// If there is no text value, it falls back to the empty string, the same value that the
		// cancel and negative-button paths store.
		if ((value != null) && (value.toString() != null)) {
			owner.host.setPendingInput(value.toString());
		} else {
			owner.host.setPendingInput("");
		}
	}
}
