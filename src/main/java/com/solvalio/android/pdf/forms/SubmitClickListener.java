/*
 * Positive-button listener for the HTTP submit confirmation dialog. It keeps the form, handler,
 * target name and action, and starts a new HttpSubmitTask with them on each click, so the submit
 * only happens after the user confirms.
 */
package com.solvalio.android.pdf.forms;

import android.app.Activity;
import android.content.DialogInterface;

import com.solvalio.android.pdf.forms.AcroForm;
import com.solvalio.android.pdfViewer.actions.ReferenceAction;

class SubmitClickListener implements DialogInterface.OnClickListener {

	private final AcroForm form;
	private final SubmitHandler handler;
	private final String progressTitle;
	private final Activity activity;
	private final String name;
	private final ReferenceAction action;

	SubmitClickListener(AcroForm form, SubmitHandler handler, String progressTitle, Activity activity, String name, ReferenceAction action) {
		this.form = form;
		this.handler = handler;
		this.progressTitle = progressTitle;
		this.activity = activity;
		this.name = name;
		this.action = action;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new HttpSubmitTask(form, handler, progressTitle, activity, name, action).execute();
	}

}
