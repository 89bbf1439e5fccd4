package com.solvalio.android.pdf.upload;

public interface FormValueField extends FormField {
	/**
	 * Adds read access to the value that FormField can only set.
	 */
	public String getValue();
}
