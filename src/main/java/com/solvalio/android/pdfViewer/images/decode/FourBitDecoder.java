package com.solvalio.android.pdfViewer.images.decode;

import com.solvalio.android.pdf.stream.PdfStream;

/**
 * Decoder for four-bit components in a single component image
 * 
 */
public class FourBitDecoder extends SingleComponentDecoder {
	public FourBitDecoder(PdfStream imageStream) {
		super(imageStream);
	}

	@Override
	protected void decodeRow(byte[] row, int[][] vals, int startCol, int endCol) {
		// Decodes the whole row; startCol and endCol are not used
		int numIter = width / 2;
		int k = 0;
		
		for (int i = 0; i < numIter; i++, k += 2) {
			vals[0][k] = (row[i] >> 4) & 0x0F;
			vals[0][k + 1] = row[i] & 0x0F;
		}
		
		if (vals[0].length % 2 != 0) {
			vals[0][k] = (row[numIter] >> 4) & 0x0F;
		}
	}
}
