package com.solvalio.android.pdf.image2;

public class Gray2Reader extends SampleReader {
	public Gray2Reader(byte[] data, int width, int height, int[] palette) {
		super(data, width, height, palette);
	}
	
	@Override
	public void decodeRow(int row, int[] pixels) {
		// Four samples per byte, high bits first, with rows padded to whole bytes: width 6 uses 2
		// bytes.
		int bytesPerRow = (int) Math.ceil(width / 4f);
		int rowStart = row * bytesPerRow;
		int pixelOffset = 0;
		
		for (int i = 0; i < width / 4; i++) {
			pixels[pixelOffset] = palette[(data[rowStart + i] & 0xC0) >> 6];
			pixels[pixelOffset + 1] = palette[(data[rowStart + i] & 0x30) >> 4];
			pixels[pixelOffset + 2] = palette[(data[rowStart + i] & 0x0C) >> 2];
			pixels[pixelOffset + 3] = palette[data[rowStart + i] & 0x03];
			pixelOffset += 4;
		}
		
		// If the pixel count is not divisible by 4 then we have to add
		// some extra pixels from the remaining bits
		if (pixels.length % 4 != 0) {
			// Leftover samples are taken from the high bits down: width 6 reads bits 7-6 and 5-4
			// of byte 1. The count comes from pixels.length, so the array must be width long.
			int mask = 0xC0;
			int shift = 6;
			
			for (int i = 0; i < pixels.length % 4; i++) {
				pixels[pixelOffset + i] = palette[(data[rowStart + width / 4] & mask) >> shift];
				mask >>= 2;
				shift -= 2;
			}
		}
	}
}
