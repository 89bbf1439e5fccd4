package com.solvalio.android.pdfViewer.images.decode;

import com.solvalio.android.pdf.stream.PdfStream;

/**
 * Decodes two bit images with multiple components
 * 
 */
public class TwoBitMultiDecoder extends MultiComponentDecoder {
	public TwoBitMultiDecoder(PdfStream imageStream, int components) {
		super(imageStream, components);
	}
	
	@Override
	protected void decodeRow(byte[] row, int[][] vals, int startCol, int endCol) {
		int bitShift = 6;
		int cursor = 1;
		int bufferCurrentByte = row[0] & 0xFF;
		for (int x = 0; x < width; x++) {
			for (int i = 0; i < components; i++) {
				vals[i][x] = bufferCurrentByte >> bitShift & 3;
	
				bitShift -= 2;
				
				if (bitShift < 0) {
					// the row may end exactly on a byte boundary
					if (cursor < row.length) {
						bufferCurrentByte = row[cursor++] & 0xFF;
					}
					bitShift = 6;
				}
			}
		}
	}
}
