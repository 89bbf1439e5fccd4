package com.solvalio.android.pdfViewer.font.encoding;

/**
 * PDFDocEncoding, the encoding of PDF text strings that are not UTF-16 (ISO 32000-1, Annex D.2):
 * Latin-1 with typographic characters in 0x18-0x1F and 0x80-0xA0.
 */
public class PdfEncodings extends Encoding {

	private static PdfEncodings instance;

	private static final char[] DIFFERENCES_18 = { '\u02d8', '\u02c7', '\u02c6', '\u02d9', '\u02dd', '\u02db',
			'\u02da', '\u02dc' };

	private static final char[] DIFFERENCES_80 = { '\u2022', '\u2020', '\u2021', '\u2026', '\u2014', '\u2013',
			'\u0192', '\u2044', '\u2039', '\u203a', '\u2212', '\u2030', '\u201e', '\u201c', '\u201d', '\u2018',
			'\u2019', '\u201a', '\u2122', '\ufb01', '\ufb02', '\u0141', '\u0152', '\u0160', '\u0178', '\u017d',
			'\u0131', '\u0142', '\u0153', '\u0161', '\u017e', '\ufffd', '\u20ac' };

	private PdfEncodings() {
		super(buildCodes(), "PDFDocEncoding");
	}

	private static char[] buildCodes() {
		char[] codes = new char[256];
		for (int i = 0; i < 256; i++)
			codes[i] = (char) i;
		System.arraycopy(DIFFERENCES_18, 0, codes, 0x18, DIFFERENCES_18.length);
		System.arraycopy(DIFFERENCES_80, 0, codes, 0x80, DIFFERENCES_80.length);
		codes[0x7f] = '\ufffd';
		codes[0xad] = '\ufffd';
		return codes;
	}

	public static synchronized Encoding initRegistry() {
		if (instance == null)
			instance = new PdfEncodings();
		return instance;
	}

	public static Encoding getInstance() {
		return initRegistry();
	}

	public static Encoding getDefaultEncoding() {
		return initRegistry();
	}

	/**
	 * Encodes text in PDFDocEncoding; characters it lacks become spaces.
	 */
	public static byte[] toBytes(String text) {
		return initRegistry().encode(text, false);
	}
}
