/*
 * Submits form data in the background using Android's AsyncTask order. onPreExecute shows a
 * progress dialog the user cannot dismiss, doInBackground hands the work to the subclass's
 * computeData, and onPostExecute either reports the shared error field in a toast or calls
 * onSuccess. A subclass signals failure by setting error, because onPostExecute looks only at that
 * field. The static helpers let subclasses write the form as FDF, as XFDF, as URL-encoded
 * name=value pairs, or through a SubmitHandler.
 */
package com.solvalio.android.pdf.forms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.util.ActionUtil;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.upload.AcroForm;
import com.solvalio.android.pdfViewer.actions.ReferenceAction;
import com.solvalio.android.util.StringProvider;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public abstract class FormSubmitTask extends AsyncTask<Void, Void, Void> {
	
	protected Activity activity;
	protected ReferenceAction viewer;
	protected AcroForm document;
	protected SubmitHandler formData;
	protected String target;
	protected ProgressDialog dialog;
	/**
	 * Non-null means the background work failed, and onPostExecute then shows the message instead
	 * of calling onSuccess.
	 */
	protected Exception error;

	public FormSubmitTask(AcroForm document, SubmitHandler fd, String target, Activity ctx, ReferenceAction viewer) {
		this.document = document;
		this.formData = fd;
		this.target = target;
		this.activity = ctx;
		this.viewer = viewer;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Runs on the worker thread, so computeData must not touch views; any UI work belongs in
		// onSuccess.
		return computeData();
	}
	
	protected abstract Void computeData();
	
	@Override
	protected void onPostExecute(Void result) {
		if (error != null) {
			Log.e("", Log.getStackTraceString(error));
			Toast.makeText(activity, "Error encoding form data: " + error.getMessage(), Toast.LENGTH_LONG).show();
		} else {
			onSuccess();
		}
	}
	
	protected abstract void onSuccess();

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so the dialog is showing while computeData
		// runs.
		dialog = new ProgressDialog(activity);
		dialog.setMessage(StringProvider.getString("submittingdata"));
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Writes FDF for the fields that filterFieldNames keeps, using exclude and array. The form
	 * must really be a forms.AcroForm, or the cast throws ClassCastException.
	 */
	protected static void saveToStream(AcroForm form, OutputStream output, boolean readOnly, boolean exclude, PdfArray array) throws PdfException, IOException {
		((com.solvalio.android.pdf.forms.AcroForm) form).exportFdf(output, null, readOnly, ActionUtil.filterFieldNames(exclude, array, form.getFields()));
	}
	
	protected static void exportToStream(AcroForm form, OutputStream output, boolean readOnly, boolean exclude, PdfArray array) throws PdfException {
		((com.solvalio.android.pdf.forms.AcroForm) form).exportXfdf(output, null, readOnly, ActionUtil.filterFieldNames(exclude, array, form.getFields()));
	}

	/**
	 * Joins the writable fields as name=value pairs separated by '&'. With text fields a="1" and
	 * b="x y" the result is "a=1&b=x+y". Bytes are written only for a DataOutputStream or a
	 * FileOutputStream. writeBytes keeps just the low byte of each char, while getBytes uses the
	 * platform charset.
	 */
	protected static void writeFormData(AcroForm form, OutputStream output, boolean postMethod, boolean exclude, PdfArray Fields, Activity ctx) throws IOException {
		StringBuffer formValues = new StringBuffer();
		// get a filtered list of the fields
		List<AcroField> fields = ActionUtil.filterFieldNames(exclude, Fields, form.getFields());
		
		for (int i = 0; i < fields.size(); i++) {
			AcroField field = fields.get(i);
			if (field.isWritable(postMethod)) {
				// Adds the separator only between entries, so the string never starts with '&'.
				if (formValues.length() > 0) {
					formValues.append("&");
				}
				
				field.writeValue(formValues, postMethod);
			}
		}

		if (output instanceof DataOutputStream) {
			((DataOutputStream)output).writeBytes(formValues.toString());
		} else if (output instanceof FileOutputStream) {
			((FileOutputStream)output).write(formValues.toString().getBytes());
		}
	}

	protected static void writeTo(OutputStream output, SubmitHandler formData) throws PdfException {
		formData.writeTo(output);
	}
}
