/*
 * Sets the alpha byte of each pixel by testing its components against per-component bounds.
 */
package com.solvalio.android.pdfViewer.images;

public class RangeMaskSink implements PixelSink {
	private int[] lows;
	
	private int[] highs;
	
	
	public RangeMaskSink(int[] lows, int[] highs) {
		this.lows = lows;
		this.highs = highs;
	}
	
	@Override
	public synchronized void writeRegion(int x1, int y1, int x2, int y2,
			int base, int[] pixels) {
		
	}


	@Override
	public synchronized void writeRow(int row, int[][] raster, int[] image) {
		int w = image.length;
		
		for (int i=0; i<w; ++i) {
			for (int s=0; s<raster.length; ++s) {
				// Any component outside lows[s]..highs[s] makes the pixel opaque and stops the
				// scan. If every component is inside, alpha ends up cleared. With no components
				// the pixel is left unchanged.
				if (raster[s][i] < this.lows[s] || raster[s][i] > this.highs[s]) {
					image[i] |= 0xFF000000;
					break;
				} else {
					image[i] &= 0x00FFFFFF;
				}
			}
		}
	}

}
