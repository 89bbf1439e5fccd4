/*
 * Decodes rows of 1-bit samples packed eight per byte, most significant bit first, picking palette
 * entry 0 for a clear bit and entry 1 for a set bit.
 */
package com.solvalio.android.pdf.image2;

public class Gray1Reader extends SampleReader {
	private static final int[] MASKS = new int[] {0x80, 0x40, 0x20, 0x10, 0x8, 0x4, 0x2, 0x1};
	
	public Gray1Reader(byte[] data, int width, int height, int[] palette) {
		super(data, width, height, palette);
	}
	
	@Override
	public void decodeRow(int row, int[] pixels) {
		// Rows are padded to whole bytes: width 10 gives 2 bytes per row, so row 3 starts at byte
		// 6.
		int bytesPerRow = (int) Math.ceil(width / 8f);
		int rowStart = row * bytesPerRow;
		int black = palette[0];
		int white = palette[1];
		int pixelOffset = 0;
		
		// Whole bytes are unrolled into eight pixels each; width 10 decodes 8 pixels here.
		for (int i = 0; i < width / 8; i++) {
			pixels[pixelOffset    ] = (data[rowStart + i] & MASKS[0]) == 0 ? black : white;
			pixels[pixelOffset + 1] = (data[rowStart + i] & MASKS[1]) == 0 ? black : white;
			pixels[pixelOffset + 2] = (data[rowStart + i] & MASKS[2]) == 0 ? black : white;
			pixels[pixelOffset + 3] = (data[rowStart + i] & MASKS[3]) == 0 ? black : white;
			pixels[pixelOffset + 4] = (data[rowStart + i] & MASKS[4]) == 0 ? black : white;
			pixels[pixelOffset + 5] = (data[rowStart + i] & MASKS[5]) == 0 ? black : white;
			pixels[pixelOffset + 6] = (data[rowStart + i] & MASKS[6]) == 0 ? black : white;
			pixels[pixelOffset + 7] = (data[rowStart + i] & MASKS[7]) == 0 ? black : white;
			pixelOffset += 8;
		}
		
		// The leftover count comes from pixels.length, not width: a 10-element array takes 2 more
		// pixels from the high bits of byte rowStart + 1.
		if (pixels.length % 8 != 0) {
			// assign the last bits
			for (int i = 0; i < pixels.length % 8; i++)
				pixels[pixelOffset + i] = palette[(data[rowStart + width / 8] & MASKS[i]) == 0 ? 0 : 1];
		}
	}				
}
