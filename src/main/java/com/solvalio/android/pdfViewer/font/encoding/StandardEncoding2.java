package com.solvalio.android.pdfViewer.font.encoding;

/**
 * Adobe StandardEncoding, the built-in encoding of the Latin standard fonts (ISO 32000-1, Annex D.2).
 */
public class StandardEncoding2 extends Encoding {

	private static StandardEncoding2 instance;

	public StandardEncoding2() {
		super(GlyphNames.table(org.apache.pdfbox.pdmodel.font.encoding.StandardEncoding.INSTANCE.getCodeToNameMap()), "StandardEncoding");
	}

	public static synchronized Encoding initRegistry() {
		if (instance == null)
			instance = new StandardEncoding2();
		return instance;
	}
}
