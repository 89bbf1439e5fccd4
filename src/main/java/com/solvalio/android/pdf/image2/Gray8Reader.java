/*
 * Decodes 8-bit grayscale rows, one byte per sample, by looking each unsigned byte value up in the
 * palette.
 */
package com.solvalio.android.pdf.image2;

public class Gray8Reader extends SampleReader {
	public Gray8Reader(byte[] data, int width, int height, int[] palette) {
		super(data, width, height, palette);
	}

	@Override
	public void decodeRow(int row, int[] pixels) {
		int rowStart = row * width;
		
		for (int x = 0; x < width; x++) {
			pixels[x] = palette[data[rowStart + x] & 0xff];
		}
	}

}
