/*
 * Runs every form field's actions with the given form data on a background thread, showing the
 * indeterminate progress indicator of ScriptEventRunner's activity from before the start until the
 * work ends.
 */
package com.solvalio.android.render;

import android.os.AsyncTask;

import com.solvalio.android.pdf.upload.FormField;
import com.solvalio.android.pdf.forms.AcroField;
import com.solvalio.notes.javascript.support.ScriptEventRunner;

import java.util.Vector;

class RenderTask extends AsyncTask<Object, Object, Object> {

	final PdfDocument doc;
	private final FormField formdata;
	
	RenderTask(PdfDocument pdfDocument, FormField formdata) {
		this.doc = pdfDocument;
		this.formdata = formdata;
	}
	
	@Override
	public Object doInBackground(Object... params) {
		// The field list is read at run time; a field that throws is logged and the loop goes on
		// to the next.
		Vector fields = doc.getFormData().getFields();
		for (int i = 0; i < fields.size(); i++) {
			AcroField field = (AcroField) fields.get(i);
			try {
				field.runActions(formdata);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// AsyncTask runs onPreExecute and onPostExecute on the UI thread, where the activity's
		// progress indicator can be changed.
		ScriptEventRunner.getActivity().setProgressBarIndeterminateVisibility(false);
	}

	
	@Override
	protected void onPreExecute() {
		ScriptEventRunner.getActivity().setProgressBarIndeterminateVisibility(true);
	}

}
