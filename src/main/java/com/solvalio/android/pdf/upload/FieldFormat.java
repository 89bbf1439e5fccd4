package com.solvalio.android.pdf.upload;

/**
 * enumeration of the format types for a form
 * field
 *
 */
public enum FieldFormat {
	/**
	 * Keep the constant order if ordinal() values are stored or compared.
	 */
	NORMAL,
	NUMERIC,
	DATE,
	TIME,
	DATETIME,
}
