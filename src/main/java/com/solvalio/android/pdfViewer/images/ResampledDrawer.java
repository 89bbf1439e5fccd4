/*
 * Paints a single-component image as a one-color mask. Each row's samples become the alpha of a
 * fixed RGB color, and the row is drawn as a one-pixel-high strip at that row. drawResampled
 * builds the drawer for the decoder's width; when a decode filter is returned, rows pass through
 * that filter first.
 */
package com.solvalio.android.pdfViewer.images;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solvalio.android.pdfViewer.colorspace.ColorConverter;
import com.solvalio.android.pdfViewer.images.decode.BaseImageDecoder;
import com.solvalio.android.pdfViewer.images.decode.ImageRowRenderer;
import com.solvalio.viewer.search.ViewUtils;

public class ResampledDrawer implements ImageRowRenderer {
	private int[] pixels;
	private int c;
	private int n; 
	
	private ResampledDrawer(int color, int n) {
		this.pixels = new int[n];
		// Only the RGB bytes are kept; the alpha comes from the samples.
		this.c = color & 0x00FFFFFF;
		this.n = n;
	}
	
	public static void drawResampled(BaseImageDecoder decoder, double[] decode, int color, Canvas canvas) {
		ResampledDrawer d = new ResampledDrawer(color, decoder.getWidth());
		ImageRowRenderer f = FilteredImagePainter.createDecodeFilter(decode, decoder.getBitsPerComponent(), d);
		if (f == null) {
			decoder.drawImage(d, canvas, null);
		}
		else {
			decoder.drawImage(f, canvas, null);
		}
	}
	
	@Override
	public ColorConverter getContext() {
		return null;
	}

	@Override
	public void drawRow(int row, int data[][], Canvas canvas, Paint paint, ColorConverter context) {
		for (int i=0; i<data[0].length; ++i) {
			// Only the first component is used. Sample 0 gives an opaque pixel and sample 255 a
			// transparent one.
			pixels[i] = this.c | (((255 - data[0][i]) << 24));
		}
		
		// When isLegacyDevice is true, drawing is serialized on the shared ViewUtils.one lock.
		if (ViewUtils.isLegacyDevice()) {
			synchronized (ViewUtils.one) {
				canvas.drawBitmap(pixels, 0, pixels.length, 0, row, this.n, 1, true, paint);
			}
		}
		else {
			canvas.drawBitmap(pixels, 0, pixels.length, 0, row, this.n, 1, true, paint);
		}
	}
}
