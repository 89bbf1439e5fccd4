/*
 * PdfException subtype for malformed syntax, carrying only a message.
 */
package com.solvalio.android.pdf;

public class PdfSyntaxException extends PdfException {
	
	public PdfSyntaxException(String message) {
		super(message);
	}
	
}
