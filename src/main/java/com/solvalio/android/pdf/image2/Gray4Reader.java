package com.solvalio.android.pdf.image2;

public class Gray4Reader extends SampleReader {
	public Gray4Reader(byte[] data, int width, int height, int[] palette) {
		super(data, width, height, palette);
	}

	@Override
	public void decodeRow(int row, int[] pixels) {
		// Two samples per byte, high nibble first; width 5 uses 3 bytes per row.
		int bytesPerRow = (int) Math.ceil(width / 2f);
		int rowStart = row * bytesPerRow;
		int pixelOffset = 0;
		
		for (int i = 0; i < width / 2; i++) {
			pixels[pixelOffset] = palette[(data[rowStart + i] & 0xF0) >> 4];
			pixels[pixelOffset + 1] = palette[data[rowStart + i] & 0x0F];
			pixelOffset += 2;
		}
		
		// If the pixel count is odd, then we get the upper bits of the last byte
		if (pixels.length % 2 != 0) {
			// Width 5 takes its last pixel from byte 2 of the row.
			pixels[pixelOffset] = palette[(data[rowStart + width / 2] & 0xF0) >> 4];
		}
	}
}
