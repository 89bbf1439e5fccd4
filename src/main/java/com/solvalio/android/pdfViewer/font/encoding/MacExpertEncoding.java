/*
 * Builds its code table from PDFBox's Mac expert code-to-name map through GlyphNames.table.
 */
package com.solvalio.android.pdfViewer.font.encoding;

public class MacExpertEncoding extends Encoding {
	public MacExpertEncoding() {
		super(GlyphNames.table(org.apache.pdfbox.pdmodel.font.encoding.MacExpertEncoding.INSTANCE.getCodeToNameMap()),
				"MacExpertEncoding");
	}
}
