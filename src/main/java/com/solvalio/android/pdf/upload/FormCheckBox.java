/*
 * Form field type for check boxes; adds a boolean findRealField.
 */
package com.solvalio.android.pdf.upload;

public interface FormCheckBox extends FormField {
	public boolean findRealField();
}
