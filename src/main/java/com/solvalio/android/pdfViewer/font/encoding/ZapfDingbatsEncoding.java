package com.solvalio.android.pdfViewer.font.encoding;

/**
 * The built-in encoding of the ZapfDingbats font (ISO 32000-1, Annex D.6).
 */
public class ZapfDingbatsEncoding extends Encoding {

	private static ZapfDingbatsEncoding instance;

	public ZapfDingbatsEncoding() {
		super(GlyphNames.table(org.apache.pdfbox.pdmodel.font.encoding.ZapfDingbatsEncoding.INSTANCE.getCodeToNameMap()), "ZapfDingbats");
	}

	public static synchronized Encoding initRegistry() {
		if (instance == null)
			instance = new ZapfDingbatsEncoding();
		return instance;
	}
}
