/*
 * Unpacks interleaved big-endian sixteen-bit samples for the visible columns into one array per
 * component.
 */
package com.solvalio.android.pdfViewer.images.decode;

import com.solvalio.android.pdf.stream.PdfStream;

/**
 * Decoder for sixteen-bit per component multicomponent images
 * 
 */
public class SixteenBitMultiDecoder extends MultiComponentDecoder {
	public SixteenBitMultiDecoder(PdfStream imageStream, int components) {
		super(imageStream, components);
	}

	@Override
	protected void decodeRow(byte[] row, int[][] vals, int startCol, int endCol) {
		for (int i = startCol; i < endCol; i++) {
			// Each pixel holds components * 2 bytes, so with 3 components pixel 1 starts at byte
			// 6.
			int base = i * components * 2;
			for (int j = 0; j < components; j++) {
				vals[j][i] = ((row[base + (j * 2)] & 0xFF) << 8) + (row[base + (j * 2) + 1] & 0xFF);
			}
		}
	}
}
