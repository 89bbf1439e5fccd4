/*
 * Sets the alpha byte of each decoded pixel to 0xFF in place, so ImagePainter draws the block
 * opaque.
 */
package com.solvalio.android.pdfViewer.images.painters;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Paints decoded 0xRRGGBB pixels, opaque.
 */
public class RGBPainter extends ImagePainter {

	public RGBPainter(Canvas canvas, Paint paint) {
		super(canvas, paint);
	}

	@Override
	protected int[] toArgb(int[] data, int x, int y, int w, int h) {
		for (int i = 0, n = w * h; i < n; i++) {
			// For example, 0x336699 becomes 0xFF336699.
			data[i] |= 0xFF000000;
		}
		return data;
	}

}
