/*
 * Unpacks four-bit samples, high nibble first, for the visible columns of a multicomponent image
 * into one array per component.
 */
package com.solvalio.android.pdfViewer.images.decode;

import com.solvalio.android.pdf.stream.PdfStream;

/**
 * Decoder for four-bit per component multicomponent images
 * 
 */
public class FourBitMultiDecoder extends MultiComponentDecoder {
	private final static int[] SHIFTS = {
		4, 0
	};
	
	private int components2;
	
	public FourBitMultiDecoder(PdfStream imageStream, int components) {
		super(imageStream, components);
		components2 = components;
	}

	@Override
	protected void decodeRow(byte[] row, int[][] vals, int startCol, int endCol) {
		// Starts at sample startCol * components: startCol 3 with 3 components is sample 9, which
		// is byte 4, low nibble, because bits is 1.
		int bufferIndex = startCol * components2 / 2;
		int bits = (startCol * components2) % 2;
		
		for (int x = startCol; x < endCol; x++) {
			
			for (int i = 0; i < components2; i++) {
				vals[i][x] = (row[bufferIndex] >> SHIFTS[bits]) & 0x0F;
				// Flipping back to the high nibble means the current byte is used up.
				bits = 1 - bits;
				
				if (bits == 0)
					bufferIndex++;
			}
		}
	}
}
