/*
 * Maps each component's samples linearly from 0..scale onto that component's low..high pair in
 * ranges, multiplied by 255, in place. The row is then passed to the wrapped renderer.
 */
package com.solvalio.android.pdfViewer.images;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solvalio.android.pdfViewer.colorspace.ColorConverter;
import com.solvalio.android.pdfViewer.images.decode.ImageRowRenderer;

public class RangeMapSink implements ImageRowRenderer {

	private ImageRowRenderer sink;

	/**
	 * Kept as a float so that the division in drawRow is not an integer division.
	 */
	private float scale;

	private double[] ranges;

	public RangeMapSink(double[] ranges, int scale, ImageRowRenderer sink) {
		this.sink = sink;
		this.ranges = ranges;
		this.scale = scale;
	}
	
	@Override
	public ColorConverter getContext() {
		return this.sink.getContext();
	}

	@Override
	public void drawRow(int row, int[][] data, Canvas canvas, Paint paint, ColorConverter context) {
		for (int i=0; i<data.length; ++i) {
			double low = ranges[i * 2];
			double high = ranges[i * 2 + 1];
			for (int j=0; j<data[i].length; ++j) {
				// Example: with scale 255, sample 51 gives 0.2, so range 0..1 yields 51 and the
				// reversed range 1..0 yields 204. The cast truncates.
				data[i][j] = (int)(255.0 * (low + (data[i][j] / this.scale) * (high - low)));
			}
		}
		this.sink.drawRow(row, data, canvas, paint, context);
	}

}
