/*
 * Text form field type; adds findRealField, which returns a string.
 */
package com.solvalio.android.pdf.upload;

public interface FormTextField extends FormField {
	public String findRealField();
}
