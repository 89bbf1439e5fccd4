/*
 * Builds the code-to-Unicode table from PDFBox's glyph names. initRegistry keeps one shared
 * instance, while the public constructor builds a fresh table on each call.
 */
package com.solvalio.android.pdfViewer.font.encoding;

/**
 * WinAnsiEncoding (Windows code page 1252, ISO 32000-1, Annex D.2).
 */
public class SupplementEncodingA extends Encoding {

	private static SupplementEncodingA instance;

	public SupplementEncodingA() {
		super(GlyphNames.table(org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding.INSTANCE.getCodeToNameMap()), "WinAnsiEncoding");
	}

	public static synchronized Encoding initRegistry() {
		if (instance == null)
			instance = new SupplementEncodingA();
		return instance;
	}
}
