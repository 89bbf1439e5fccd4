package com.solvalio.android.pdfViewer.font.encoding;

/**
 * The encoding the standard-font width tables are indexed by: WinAnsiEncoding.
 */
public class CharEncoding {

	public static Encoding getInstance() {
		return Encoding.forName("WinAnsiEncoding");
	}
}
