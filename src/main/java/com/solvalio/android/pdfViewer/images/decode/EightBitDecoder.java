/*
 * Copies each visible byte into the single component's array as an unsigned sample from 0 to 255,
 * one byte per pixel.
 */
package com.solvalio.android.pdfViewer.images.decode;

import com.solvalio.android.pdf.stream.PdfStream;

/**
 * Decoder for eight-bit per component single-component images
 * 
 */
public class EightBitDecoder extends SingleComponentDecoder {
	public EightBitDecoder(PdfStream imageStream) {
		super(imageStream);
	}

	@Override
	protected void decodeRow(byte[] row, int[][] vals, int startCol, int endCol) {
		for (int i = startCol; i < endCol; i++) {
			vals[0][i] = (row[i] & 0xFF);
		}
	}
}
