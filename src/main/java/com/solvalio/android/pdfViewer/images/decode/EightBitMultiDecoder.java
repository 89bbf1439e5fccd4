/*
 * Unpacks interleaved eight-bit samples for the visible columns into one array per component.
 */
package com.solvalio.android.pdfViewer.images.decode;

import com.solvalio.android.pdf.stream.PdfStream;

/**
 * Decoder for eight-bit-per component multicomponent images
 * 
 */
public class EightBitMultiDecoder extends MultiComponentDecoder {
	private int components3;
	
	public EightBitMultiDecoder(PdfStream imageStream, int components) {
		super(imageStream, components);
		
		components3 = components;
	}
	
	@Override
	protected void decodeRow(byte[] row, int[][] vals, int startCol, int endCol) {
		for (int i = startCol; i < endCol; i++) {
			
			for (int j = 0; j < components3; j++) {
				// Pixel i, component j sits at byte components * i + j, so with 3 components the
				// second sample of pixel 2 is byte 7.
				vals[j][i] = row[components3 * i + j] & 0xFF;
			}
		}
	}
}
