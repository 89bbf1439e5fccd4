package com.solvalio.android.pdfViewer.font.encoding;

/**
 * Adobe StandardEncoding, the built-in encoding of the Latin standard fonts (ISO 32000-1, Annex D.2).
 */
public class AdobeStandardEncoding extends Encoding {

	private static AdobeStandardEncoding instance;

	public AdobeStandardEncoding() {
		super(GlyphNames.table(org.apache.pdfbox.pdmodel.font.encoding.StandardEncoding.INSTANCE.getCodeToNameMap()), "StandardEncoding");
	}

	public static synchronized Encoding initRegistry() {
		if (instance == null)
			instance = new AdobeStandardEncoding();
		return instance;
	}
}
