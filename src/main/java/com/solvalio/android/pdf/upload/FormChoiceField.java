/*
 * Choice field type, adding a string findRealField and export values.
 */
package com.solvalio.android.pdf.upload;

import java.util.Vector;

public interface FormChoiceField extends FormField {
	public String findRealField();
	public Vector getExportValues();
}
