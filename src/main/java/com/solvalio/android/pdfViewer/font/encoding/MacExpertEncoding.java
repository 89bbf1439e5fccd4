package com.solvalio.android.pdfViewer.font.encoding;

public class MacExpertEncoding extends Encoding {
	final static char[] emptyCodes = {};

	public MacExpertEncoding() {
		super(emptyCodes, "MacExpertEncoding");
	}
}
