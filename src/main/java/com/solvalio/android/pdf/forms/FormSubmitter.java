package com.solvalio.android.pdf.forms;

import android.app.Activity;
import android.app.AlertDialog;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.forms.AcroForm;
import com.solvalio.android.pdfViewer.actions.ReferenceAction;
import com.solvalio.android.util.StringProvider;

public class FormSubmitter {

	/**
	 * Submit a form to the target of a ReferenceAction, asking for confirmation first when the handler requires it
	 * 
	 * @param action The action holding the submit target
	 * @param form The form to submit
	 * @param handler The handler which supplies the data to be submitted, and handles the results
	 * @param progressTitle Title passed to the submit task
	 * @param activity The activity which should own any dialogs used
	 * @param confirmMessage Message passed to the mail submit task
	 * @throws PdfException when the target is an FTP address
	 */
	public static void submit(ReferenceAction action, AcroForm form, SubmitHandler handler, String progressTitle,
			Activity activity, String confirmMessage) throws PdfException {

		// A null or empty target does nothing.
		String name = action.getName();
		if (name != null && name.length() != 0) {

			// Schemes are matched by case-insensitive prefix: mailto goes to the mail task, ftp
			// throws, and anything else is posted over HTTP to the name.
			if (name.toLowerCase().startsWith("mailto")) {
				// When confirmation is required, the task starts only from the positive button;
				// cancel, back or a touch outside the dialog dismisses it without submitting.
				if (handler.requiresConfirm()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					
					builder.setMessage(StringProvider.getString("warningrequired"));
					builder.setPositiveButton(StringProvider.getString("proceed"), new MailtoClickListener(form,
							handler, progressTitle, activity, action, confirmMessage));
					builder.setNegativeButton(StringProvider.getString("cancel"), new CancelClickListener());
					AlertDialog dlg = builder.create();
					dlg.setCanceledOnTouchOutside(true);
					dlg.show();
				} else {
					new ShareFormTask(form, handler, progressTitle, activity, action, confirmMessage).execute();
				}

			} else if (name.toLowerCase().startsWith("ftp")) {
				throw new PdfException("Submit by FTP is not supported yet.");
			} else {
				if (handler.requiresConfirm()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					
					builder.setMessage(StringProvider.getString("warningrequired"));
					builder.setPositiveButton(StringProvider.getString("proceed"), new SubmitClickListener(form,
							handler, progressTitle, activity, name, action));
					builder.setNegativeButton(StringProvider.getString("cancel"), new NoOpClickListener());
					AlertDialog dlg = builder.create();
					dlg.setCanceledOnTouchOutside(true);
					dlg.show();
				} else {
					new HttpSubmitTask(form, handler, progressTitle, activity, name, action).execute();
				}
			}
		}
	}

}
