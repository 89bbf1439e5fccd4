/*
 * Returned by the parser's nextObject to signal end of input.
 */
package com.solvalio.android.pdf.io;

public class EofMarker {
	final PdfParser parser;
	
	public EofMarker(PdfParser parser) {
		this.parser = parser;
	}
}
