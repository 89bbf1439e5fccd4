/*
 * Checked exception for PDF errors, carrying a message and an optional cause.
 */
package com.solvalio.android.pdf;

public class PdfException extends Exception {

	public PdfException(String message) {
		super(message);
	}
	
	public PdfException(String message, Throwable t) {
		super(message, t);
	}
	
}
