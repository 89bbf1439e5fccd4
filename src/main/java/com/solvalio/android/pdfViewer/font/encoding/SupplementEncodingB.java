package com.solvalio.android.pdfViewer.font.encoding;

/**
 * The encoding of Windows symbol fonts: code c is the character 0xF000 + c, where the (3,0) cmap of such a
 * TrueType font places its glyphs.
 */
public class SupplementEncodingB extends Encoding {

	public SupplementEncodingB() {
		super(symbolCodes(), "WindowsSymbol");
	}

	static char[] symbolCodes() {
		char[] codes = new char[256];
		for (int i = 0; i < codes.length; i++)
			codes[i] = (char) (0xf000 + i);
		return codes;
	}
}
