package com.solvalio.android.pdf.upload;

import com.solvalio.android.pdf.PdfSyntaxException;

public interface FormValueField extends FormField {
	/**
	 * The field's value.
	 */
	public String getValue();

	/**
	 * Fills the field with a value, as typing it does.
	 */
	public void setValue(String value) throws PdfSyntaxException;
}
