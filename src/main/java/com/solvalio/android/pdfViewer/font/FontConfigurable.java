/*
 * Setters through which font loading gives a font its metrics, CID widths, ToUnicode map, encoding
 * CMap (as a stream or by name) and character buffer; CidFont implements every one.
 */
package com.solvalio.android.pdfViewer.font;

import com.solvalio.android.pdf.PdfException;

import java.io.InputStream;

public interface FontConfigurable {
	public void setMetrics(int ascent, int descent);

	public void setWidths(int firstChar, int lastChar, WidthTable widths);

	public void setUnicodeMap(ToUnicodeCMap unicodeMap);

	public void setCMap(InputStream stream);

	public void forName(String name) throws PdfException;

	public void setCharBuffer(StringBuffer charBuffer);
}
