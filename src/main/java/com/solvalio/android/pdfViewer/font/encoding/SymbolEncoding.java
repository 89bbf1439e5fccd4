package com.solvalio.android.pdfViewer.font.encoding;

/**
 * The built-in encoding of the Symbol font (ISO 32000-1, Annex D.5).
 */
public class SymbolEncoding extends Encoding {

	private static SymbolEncoding instance;

	public SymbolEncoding() {
		super(GlyphNames.table(org.apache.pdfbox.pdmodel.font.encoding.SymbolEncoding.INSTANCE.getCodeToNameMap()), "Symbol");
	}

	public static synchronized Encoding initRegistry() {
		if (instance == null)
			instance = new SymbolEncoding();
		return instance;
	}
}
