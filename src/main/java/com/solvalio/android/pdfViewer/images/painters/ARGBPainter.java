package com.solvalio.android.pdfViewer.images.painters;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solvalio.android.pdfViewer.images.PixelSink;

/**
 * Paints decoded 0xRRGGBB pixels with the alpha of a mask (SMask or stencil Mask) of the same
 * size as the image.
 */
public class ARGBPainter extends ImagePainter {

	private PixelSink mask;

	public ARGBPainter(Canvas canvas, Paint paint, PixelSink mask) {
		super(canvas, paint);
		this.mask = mask;
	}

	@Override
	protected int[] toArgb(int[] data, int x, int y, int w, int h) {
		// The mask writes columns at their image x, so the block is laid at column x of rows
		// x + w long, and taken back with its alpha.
		int stride = x + w;
		int[] padded = new int[stride * h];
		for (int j = 0; j < h; j++) {
			System.arraycopy(data, j * w, padded, j * stride + x, w);
		}
		mask.writeRegion(x, y, x + w, y + h, stride, padded);
		for (int j = 0; j < h; j++) {
			System.arraycopy(padded, j * stride + x, data, j * w, w);
		}
		return data;
	}

}
