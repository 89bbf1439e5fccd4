/*
 * Reads each visible sample as two big-endian bytes, so the bytes 0x12 and 0x34 give 0x1234, a
 * value from 0 to 65535.
 */
package com.solvalio.android.pdfViewer.images.decode;

import com.solvalio.android.pdf.stream.PdfStream;

/**
 * Decoder for sixteen-bit per component single component images
 * 
 */
public class SixteenBitDecoder extends SingleComponentDecoder {
	public SixteenBitDecoder(PdfStream imageStream) {
		super(imageStream);
	}

	@Override
	protected void decodeRow(byte[] row, int[][] vals, int startCol, int endCol) {
		for (int i = startCol; i < endCol; i++) {
			vals[0][i] = ((row[i * 2] & 0xFF) << 8) + (row[i * 2 + 1] & 0xFF);
		}
	}
}
