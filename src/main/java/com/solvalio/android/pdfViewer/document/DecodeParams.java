/*
 * Reads an integer Size entry from the Params dictionary of a stream once, at construction.
 */
package com.solvalio.android.pdfViewer.document;

import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.io.StreamSource;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfStream;

public class DecodeParams extends StreamSource {

	private PdfStream s;
	private int size;

	public DecodeParams(PdfStream s) {
		this.s = s;
		// -1 means no size is known and stays when the stream is null or Params or Size is
		// missing.
		this.size = -1;
		if (s != null) {
			PdfDictionary dp = (PdfDictionary) s.get("Params"); //$NON-NLS-1$
			if (dp != null && dp.get("Size") != null) {
				this.size = PdfValueUtils.toInt(dp.get("Size")); //$NON-NLS-1$
			}
		}
	}
}
