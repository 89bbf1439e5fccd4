/*
 * Gives scripts a document object over a PdfDocument, with field lookup by name or index, the
 * field count, the source path and the calculation switch. The wrapped document is set only by
 * jsConstructor, so every other member needs that call first. getField wraps a found form field or
 * widget in a new script "Field" object created in this object's parent scope.
 */
package com.solvalio.notes.javascript;

import com.solvalio.android.pdf.annotations.PropertyAnnotation;
import com.solvalio.android.pdf.upload.FormField;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.notes.javascript.support.ScriptEventRunner;

import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

public class Doc extends ScriptableObject {

	PdfDocument document;
	public Doc () {	}

	@Override
	public String getClassName() {
		return "Doc";
	}

	public void jsConstructor (Object doc) {
		document = (PdfDocument) doc;
	}

	public void jsFunction_calculateNow() {
		ScriptEventRunner.getActivity().runOnUiThread (new Runnable() {

			@Override
			public void run() {
				// Runs on the UI thread rather than on the script thread that called calculateNow.
				document.verifyFieldAsync ((FormField) null);
			}});
	}

	public Object jsFunction_getField (String fldName) {

		Object [] args = new Object [] {null};
		FormField ff = document.getFormData().getField (fldName);
		if (ff != null)
			args [0] = ff;
		else if (ff == null && fldName.indexOf (".") > -1) {
			/*
			 * A name of the form "field.index" addresses a single widget of the field:
			 * the part after the last dot is the index into the field's widgets.
			 */
			try {
				// For "total.2" the index is 2 and the field looked up is "total"; a non-numeric
				// suffix is caught and leaves the result null.
				int index = Integer.parseInt (fldName.substring (fldName.lastIndexOf (".") + 1, fldName.length()));
				String partialName = fldName.substring (0, fldName.lastIndexOf ("."));

				ff = document.getFormData().getField (partialName);

				if (ff != null && ff.getOptions().size() > index)
					args [0] = (PropertyAnnotation) ff.getOptions().get (index);
			} catch (NumberFormatException e) {
				// not an indexed name
			}
		}


		Object result = null;
		if (args [0] != null) {
			// Rhino needs an entered Context on this thread to create objects, and the finally
			// exits it even if newObject throws.
			Context ctx = ScriptEventRunner.enterContext();
			try {
				result = ctx.newObject(getParentScope(), "Field", args);
			} finally {
				Context.exit();
			}
		}
		else if (!fldName.equals (fldName.trim()))
			result = jsFunction_getField (fldName.trim());

		return result;
	}

	public String jsFunction_getNthFieldName (Integer num) {
		List<FormField> fields = document.getFormData().getFields();
		// An index outside the field list throws IndexOutOfBoundsException from the list lookup.
		return fields.get (num.intValue()).getFullName();
	}

	public String jsGet_URL() {
		return document.getSource().getCanonicalPath();
	}

	public Boolean jsGet_calculate() {
		return document.isEventsEnabled();
	}

	public Integer jsGet_numFields() {
		return document.getFormData().getFields().size();
	}

	public void jsSet_calculate(Boolean shouldCalc) {
		document.setEventsEnabled (shouldCalc.booleanValue());
	}

}
