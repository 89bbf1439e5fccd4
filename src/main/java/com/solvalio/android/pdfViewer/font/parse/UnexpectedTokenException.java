/*
 * Checked exception thrown for a non-hex digit or a '#00' name escape.
 */
package com.solvalio.android.pdfViewer.font.parse;

public class UnexpectedTokenException extends Exception {

	public UnexpectedTokenException() {
		super("Unexpected Token Exception");
	}

}
