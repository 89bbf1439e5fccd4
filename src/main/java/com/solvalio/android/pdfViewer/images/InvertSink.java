/*
 * Wraps another row renderer: each sample is divided by 256 and inverted in place, then the row is
 * passed on. The wrapped renderer's color context is reported as this renderer's own.
 */
package com.solvalio.android.pdfViewer.images;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solvalio.android.pdfViewer.colorspace.ColorConverter;
import com.solvalio.android.pdfViewer.images.decode.ImageRowRenderer;

public class InvertSink implements ImageRowRenderer {

	private ImageRowRenderer sink;
	
	public InvertSink(ImageRowRenderer sink) {
		this.sink = sink;
	}
	
	@Override
	public ColorConverter getContext() {
		return this.sink.getContext();
	}

	@Override
	public void drawRow(int row, int[][] data, Canvas canvas, Paint paint, ColorConverter context) {
		for (int i=0; i<data.length; ++i) {
			for (int j=0; j<data[i].length; ++j) {
				// The integer division comes first, so 65535 becomes 255 and then 0, while 0
				// becomes 255.
				data[i][j] = 255 - (data[i][j] / 256);
			}
		}
		this.sink.drawRow(row, data, canvas, paint, context);
	}

}
