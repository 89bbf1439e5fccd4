/*
 * Draws a red boxed cross with a 25-pixel stroke over the width and height given to the
 * constructor. It supplies no color space, mask, decode array or raster source, and reports a size
 * of zero.
 */
package com.solvalio.android.pdfViewer.images;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solvalio.android.pdfViewer.colorspace.ColorSpace;
import com.solvalio.android.pdfViewer.images.decode.BaseImageDecoder;

public class ErrorImage extends BaseImage {

	int width, height;

	public ErrorImage(int width, int height) {
		this.width  = width;
		this.height = height;
	}

	@Override
	public ColorSpace getColorSpace() {
		return null;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		// The box uses the constructor's fields, not getWidth and getHeight, which return 0.
		Rect r = new Rect(0,0,width,height);
		Paint p = new Paint();
		p.setColor(0xffff0000);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(25);
		canvas.drawRect(r, p);
		canvas.drawLine(r.left, r.top, r.right, r.bottom, p);
		canvas.drawLine(r.left, r.bottom, r.right, r.top, p);
	}

	@Override
	public ImageMask getMask() {
		return null;
	}

	@Override
	public BaseImageDecoder createRasterSource() {
		return null;
	}

	@Override
	public double[] getDecode() {
		return null;
	}

	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public int getHeight() {
		return 0;
	}
}
