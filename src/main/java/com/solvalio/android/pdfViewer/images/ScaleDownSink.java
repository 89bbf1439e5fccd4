/*
 * Divides every sample of every component by 256 in place, then passes the row to the wrapped
 * renderer, whose color context it reports as its own.
 */
package com.solvalio.android.pdfViewer.images;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solvalio.android.pdfViewer.colorspace.ColorConverter;
import com.solvalio.android.pdfViewer.images.decode.ImageRowRenderer;

public class ScaleDownSink implements ImageRowRenderer {

	private ImageRowRenderer sink;
	
	public ScaleDownSink(ImageRowRenderer sink) {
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
				// The integer division truncates: 65535 becomes 255, and any value below 256
				// becomes 0.
				data[i][j] = data[i][j] / 256;
			}
		}
		this.sink.drawRow(row, data, canvas, paint, context);
	}

}
