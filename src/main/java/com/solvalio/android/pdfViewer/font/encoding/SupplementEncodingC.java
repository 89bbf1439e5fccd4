package com.solvalio.android.pdfViewer.font.encoding;

/**
 * The encoding of Wingdings: code c is the character 0xF000 + c, where the (3,0) cmap of such a
 * TrueType font places its glyphs.
 */
public class SupplementEncodingC extends Encoding {

	public SupplementEncodingC() {
		super(SupplementEncodingB.symbolCodes(), "Wingdings");
	}

}
