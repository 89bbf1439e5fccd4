package com.solvalio.android.pdfViewer.images.painters;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solvalio.android.pdfViewer.colorspace.ColorSpace;

/**
 * Paints decoded samples of a colour space the decoder cannot convert itself (DeviceN, lookup
 * tables): the components of each pixel, 0..255, interleaved, go through the colour space.
 */
public class CSPainter extends ImagePainter {

	private ColorSpace colorSpace;
	private int[] row;

	/**
	 * @param width the image width, the longest row the decoder sends
	 */
	public CSPainter(Canvas canvas, Paint paint, ColorSpace colorSpace, int width) {
		super(canvas, paint);
		this.colorSpace = colorSpace;
		this.row = new int[width];
	}

	@Override
	protected int[] toArgb(int[] data, int x, int y, int w, int h) {
		int n = colorSpace.getComponentCount();
		int[] out = new int[w * h];
		if (row.length < w) {
			row = new int[w];
		}
		for (int j = 0; j < h; j++) {
			colorSpace.toRgbRange(data, j * w * n, w, row);
			System.arraycopy(row, 0, out, j * w, w);
		}
		return out;
	}

}
