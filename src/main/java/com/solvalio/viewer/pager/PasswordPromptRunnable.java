/*
 * Runnable that builds and shows a password dialog with a masked text field. Each way out of the
 * dialog stores pending input on the controller: OK stores the typed text, while Cancel, back or a
 * touch outside the dialog stores an empty string.
 */
package com.solvalio.viewer.pager;

import android.app.AlertDialog;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.solvalio.android.util.StringProvider;

class PasswordPromptRunnable implements Runnable {
	final PdfViewerController host;

	PasswordPromptRunnable(PdfViewerController self) {
		host = self;
	}

	@Override
	public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());

		EditText input = new EditText(host.getActivity());
		// The password input variation together with the transformation method keeps the typed
		// characters masked.
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		input.setTransformationMethod(new PasswordTransformationMethod());

		builder.setView(input);
		builder.setTitle(StringProvider.getString("encrypteddocument"));
		builder.setMessage(StringProvider.getString("pleaseenterpassword") + ": ");
		builder.setIcon(null);

		builder.setOnCancelListener(new PasswordCancelListener(this));

		builder.setPositiveButton(android.R.string.ok, new PasswordConfirmListener(this, input));

		builder.setNegativeButton(android.R.string.cancel, new PasswordDismissListener(this));

		AlertDialog dialog = builder.show();
		// Allows a touch outside the dialog to cancel it, which runs PasswordCancelListener and
		// stores an empty string.
		dialog.setCanceledOnTouchOutside(true);
	}
}
