/*
 * Draws images, raw path content and text onto a page through a ContentWriter, using a current
 * transformation matrix that concatMatrix builds up. drawScaled registers the bitmap as an image
 * resource on the page and maps the image's unit square onto the target rectangle. drawText
 * registers the font and mirrors the y axis at the text origin.
 */
package com.solvalio.android.render;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.image.ContentWriter;
import com.solvalio.android.pdf.image.ImageResource;

public class PageRenderer {

	protected PdfPage page;
	protected ContentWriter canvas;

	public PageRenderer(PdfPage page, ContentWriter writer) {
		this.page = page;
		this.canvas = writer;
	}

	/**
	 * Created lazily as identity; concatMatrix changes it in place, while drawScaled and drawText
	 * work on copies, so their per-call offsets do not carry over.
	 */
	private Matrix matrix;

	public Matrix getMatrix() {
		if (matrix == null)
			matrix = new Matrix();
		return matrix;
	}

	public void draw(Bitmap bitmap, int x, int y, float w, float h,
			RenderSettings settings, int transparency) throws PdfException {

		DrawStyle style = new DrawStyle();
		style.setFillColor(Color.argb(transparency, 0, 0, 0));
		drawScaled(bitmap, x, y, w, h, style, null, settings);
	}

	protected void drawScaled(Bitmap bitmap, int x, int y, float w, float h,
			DrawStyle style, Matrix matrix, RenderSettings settings)
			throws PdfException {

		if (settings == null) {
			settings = new RenderSettings();
		}

		ImageResource image = page.addImage(bitmap, settings);

		// A zero or negative size means the image's own width or height.
		if (w <= 0)
			w = image.width;
		if (h <= 0)
			h = image.height;

		Matrix m = new Matrix(getMatrix());
		if (matrix != null) {
			m.preConcat(matrix);
		}

		// compute transformation matrix
		m.preTranslate(x, y);
		m.preTranslate(0, h);
		m.preScale(w, -h);

		canvas.drawImage(image, style, m);
	}

	public void concatMatrix(Matrix matrix) {
		getMatrix().preConcat(matrix);
	}

	public void drawContent(PathWriter path, DrawStyle style) {
		// Saving and restoring state around the stream limits the written matrix to this drawing.
		canvas.wrapSaveState();
		canvas.writeConcat(getMatrix());
		canvas.drawRawStream(path.getBytes(), style);
		canvas.wrapRestoreState();
	}

	public void drawText(String text, int textMode, float x, float y,
			FontInfo info) throws PdfException {

		// Null means the page could not provide a resource for this font.
		String name = page.addResourceRef(info);
		if (name == null) {
			throw new PdfException("PDFFont " + info.getName()
					+ " not supported");
		}
		Matrix matrix = new Matrix(getMatrix());
		matrix.preTranslate(x, y);
		// Scaling by (1, -1) mirrors the y axis at (x, y) before the text is shown.
		matrix.preScale(1, -1);
		canvas.showText(text, textMode, matrix, name, info.getSize());
	}

}
