package com.solvalio.android.pdfViewer.font.encoding;

/**
 * MacRomanEncoding (ISO 32000-1, Annex D.2); also maps Unicode to the codes of (1,0) TrueType cmaps.
 */
public class StandardEncoding extends Encoding {

	private static StandardEncoding instance;

	public StandardEncoding() {
		super(GlyphNames.table(org.apache.pdfbox.pdmodel.font.encoding.MacRomanEncoding.INSTANCE.getCodeToNameMap()), "MacRomanEncoding");
	}

	public static synchronized Encoding initRegistry() {
		if (instance == null)
			instance = new StandardEncoding();
		return instance;
	}

	public static StandardEncoding getInstance() {
		return (StandardEncoding) initRegistry();
	}

	/**
	 * Returns the Mac Roman code of a character, or -1 if it has none.
	 */
	public int lookup(char ch) {
		return getCode(ch);
	}
}
