package com.solvalio.android.pdfViewer.images.decode;

import com.solvalio.android.pdf.stream.PdfStream;

/**
 * Decoder for two-bit components in a single component image
 * 
 */
public class TwoBitDecoder extends SingleComponentDecoder {
	public TwoBitDecoder(PdfStream imageStream) {
		super(imageStream);
	}

	@Override
	protected void decodeRow(byte[] row, int[][] vals, int startCol, int endCol) {
		// Decodes the whole row; startCol and endCol are not used
		int numIter = width / 4;
		int k = 0;
		
		for (int i = 0; i < numIter; i++, k += 4) {
			vals[0][k] = (row[i] >> 6) & 0x03;
			vals[0][k + 1] = (row[i] >> 4) & 0x03;
			vals[0][k + 2] = (row[i] >> 2) & 0x03;
			vals[0][k + 3] = row[i] & 0x03;
		}
		
		int remainder = vals[0].length % 4;
		if (remainder != 0) {
			for (int j = 6, w = 0; w < remainder; w++, j -= 2) {
				vals[0][k + w] = (row[numIter] >> j) & 0x03;
			}
		}
	}
}
