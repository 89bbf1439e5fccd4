package com.solvalio.android.pdfViewer.images.decode;

import com.solvalio.android.pdf.stream.PdfStream;

/**
 * Decoder for one-bit per component multicomponent images
 * 
 */
public class OneBitMultiDecoder extends MultiComponentDecoder {
	
	public OneBitMultiDecoder(PdfStream imageStream, int components) {
		super(imageStream, components);
	}
	
	@Override
	protected void decodeRow(byte[] row, int[][] vals, int startCol, int endCol) {
		int bitShift = 7;
		int cursor = 1;
		int bufferCurrentByte = row[0] & 0xFF;
		for (int x = 0; x < width; x++) {
			for (int i = 0; i < components; i++) {
				vals[i][x] = bufferCurrentByte >> bitShift & 1;
				
				bitShift--;
				
				if (bitShift < 0) {
					// the row may end exactly on a byte boundary
					if (cursor < row.length) {
						bufferCurrentByte = row[cursor++] & 0xFF;
					}
					bitShift = 7;
				}
			}
		}
	}
}
