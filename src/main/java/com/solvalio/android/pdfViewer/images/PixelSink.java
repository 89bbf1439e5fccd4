/*
 * Receives pixels either as a rectangular region or one decoded row at a time.
 */
package com.solvalio.android.pdfViewer.images;

public interface PixelSink {
	public void writeRegion(int x1, int y1, int x2, int y2, int width, int[] data);
	public void writeRow(int row, int[][] data, int[] rowData);
}
