/*
 * Decodes rows of 16-bit grayscale samples, big-endian byte pairs, through a palette indexed by
 * the full 0..65535 sample value.
 */
package com.solvalio.android.pdf.image2;

public class Gray16Reader extends SampleReader {
	public Gray16Reader(byte[] data, int width, int height, int[] palette) {
		super(data, width, height, palette);
	}

	@Override
	public void decodeRow(int row, int[] pixels) {
		// Each row spans width * 2 bytes, so width 3 row 2 starts at byte 12.
		int rowStart = width * row * 2;
		
		// each sample takes two bytes, high byte first
		for (int x = 0; x < width; x++) {
			pixels[x] = palette[((data[rowStart + 2 * x] & 0xff) << 8) + (data[rowStart + 2 * x + 1] & 0xff)];
		}		
	}
}
