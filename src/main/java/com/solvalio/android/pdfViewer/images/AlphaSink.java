/*
 * Replaces the alpha byte of ARGB pixels with samples that a SampleReader decodes one row at a
 * time, and keeps the red, green and blue bytes. Both write methods decode into one shared row
 * buffer, so both are synchronized.
 */
package com.solvalio.android.pdfViewer.images;

import com.solvalio.android.pdf.image2.SampleReader;

/**
 * Sets the alpha value of pixels from the samples of a sample reader. 
 *
 */
public class AlphaSink implements PixelSink {
	
	private SampleReader source;
	
	/**
	 * Holds one decoded row. It is sized to the reader's width, so x must stay below that width.
	 */
	private int[] alphaBuffer;

	public AlphaSink(SampleReader source) {
		this.source = source;
		
		this.alphaBuffer = new int[source.getWidth()];
	}
	
	@Override
	public synchronized void writeRegion(int x1, int y1, int x2, int y2, int base, int[] pixels) {
		for (int y=y1; y<y2; ++y) {
			int f = (y - y1) * base;
			
			this.source.decodeRow(y, this.alphaBuffer);
			
			for (int x=x1; x<x2; ++x) {
				pixels[f + x] &= 0x00FFFFFF;
				// Example: pixel 0xFF336699 with sample 0x80 becomes 0x80336699.
				pixels[f + x] |= (this.alphaBuffer[x] << 24);
			}
		}
	}

	@Override
	public synchronized void writeRow(int row, int[][] raster, int[] image) {
		this.source.decodeRow(row, this.alphaBuffer);

		for (int i = 0; i < image.length; ++i) {
			image[i] &= 0x00FFFFFF;
			image[i] |= (this.alphaBuffer[i] << 24);
		}
	}
}
