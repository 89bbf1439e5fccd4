/*
 * Positive-button listener for the mailto confirmation dialog. It keeps the submit arguments given
 * at construction and starts a ShareFormTask with them only when the user confirms. Each click
 * starts a new task.
 */
package com.solvalio.android.pdf.forms;

import android.app.Activity;
import android.content.DialogInterface;

import com.solvalio.android.pdf.forms.AcroForm;
import com.solvalio.android.pdfViewer.actions.ReferenceAction;

class MailtoClickListener implements DialogInterface.OnClickListener {

	private final AcroForm form;
	private final SubmitHandler handler;
	private final String progressTitle;
	private final Activity activity;
	private final ReferenceAction action;
	private final String confirmMessage;

	MailtoClickListener(AcroForm form, SubmitHandler handler, String progressTitle, Activity activity, ReferenceAction action, String confirmMessage) {
		this.form = form;
		this.handler = handler;
		this.progressTitle = progressTitle;
		this.activity = activity;
		this.action = action;
		this.confirmMessage = confirmMessage;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new ShareFormTask(form, handler, progressTitle, activity, action, confirmMessage).execute();
	}

}
