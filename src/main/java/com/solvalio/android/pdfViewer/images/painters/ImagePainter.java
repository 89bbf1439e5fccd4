package com.solvalio.android.pdfViewer.images.painters;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Receives the rows the native JPEG and CCITT decoders (pdf.nativ) decode and paints them on a
 * canvas. The subclasses turn the decoded samples into ARGB pixels.
 */
public abstract class ImagePainter {

	protected Canvas canvas;
	protected Paint paint;

	protected ImagePainter(Canvas canvas, Paint paint) {
		this.canvas = canvas;
		this.paint = paint;
	}

	/**
	 * Called back by the decoder with the samples of the w by h block at (x, y) of the image.
	 */
	public void paint(int[] data, int x, int y, int w, int h) {
		int[] argb = toArgb(data, x, y, w, h);
		canvas.drawBitmap(argb, 0, w, x, y, w, h, true, paint);
	}

	/**
	 * Returns the block as ARGB pixels, w per row.
	 */
	protected abstract int[] toArgb(int[] data, int x, int y, int w, int h);

}
