/*
 * PageRenderer variant that accounts for page rotation. drawScaled picks one of four placements of
 * the image's unit square from getRotation, swapping or negating width and height for quarter
 * turns, and draws with drawImageDirect. drawText builds its matrix from the crop box and rotation
 * rather than from the current matrix.
 */
package com.solvalio.android.render;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.image.ContentWriter;
import com.solvalio.android.pdf.image.ImageResource;
import com.solvalio.android.util.GraphicsUtils;

public class RotatedPageRenderer extends PageRenderer {

	public RotatedPageRenderer(PdfPage page,
			ContentWriter writer) {
		super(page, writer);
	}

	/**
	 * Flips y with a shift by the crop box height, rotates by the negative page rotation, then
	 * shifts by any negative coordinate of the rotated crop box corner; for 90 on a 600x800 box,
	 * (600, 800) maps to (-800, 600), so a shift of -800 in x is added.
	 */
	private Matrix getTransformationMatrix() {
		Matrix matrix = new Matrix();
		matrix.setValues(GraphicsUtils.matrixValues(1, 0, 0, -1, 0, page.cropBox.height()));

		// apply rotation if necessary
		if ((page.getRotation() != 0)) {
			matrix.preRotate(-page.getRotation());
			float[] pt = new float[] { page.cropBox.width(),
					page.cropBox.height() };
			Matrix origin = new Matrix();
			origin.preRotate(page.getRotation());
			origin.mapPoints(pt);
			if (pt[0] < 0)
				matrix.preTranslate(pt[0], 0);
			if (pt[1] < 0)
				matrix.preTranslate(0, pt[1]);
		}
		return matrix;
	}

	/**
	 * Builds a matrix with only the off-diagonal terms, mapping (x, y) to (kx*y, ky*x), which
	 * swaps the axes with scaling for quarter turns.
	 */
	private static Matrix offDiagonal(float kx, float ky) {
		Matrix m = new Matrix();
		m.setValues(new float[] { 0, kx, 0, ky, 0, 0, 0, 0, 1 });
		return m;
	}
	
	
	@Override
	protected void drawScaled(Bitmap bitmap, int x, int y, float w, float h,
			DrawStyle style, Matrix matrix, RenderSettings settings)
			throws PdfException {

		if (settings == null) {
			settings = new RenderSettings();
		}
		ImageResource image = page.addImage(bitmap, settings);

		if (w <= 0)
			w = image.width;
		if (h <= 0)
			h = image.height;

		Matrix xaff = new Matrix(getMatrix());
		if (matrix != null) {
			xaff.preConcat(matrix);
		}

		// The y offset is negated in every branch here, unlike in the base class.
		if (page.getRotation() % 360 == 0) {
			xaff.preTranslate(x - 0, -y - 0);
			xaff.preScale(w, h);
		} else if (page.getRotation() % 180 == 0) {
			xaff.preTranslate(w, h);
			xaff.preTranslate(x - 0, -y - 0);
			xaff.preScale(-w, -h);
		} else if (page.getRotation() % 360 == 270) {
			xaff.preTranslate(0, w);
			xaff.preTranslate(-y - 0, x - 0);
			xaff.preConcat(offDiagonal(h, -w));
		} else {
			xaff.preTranslate(h, 0);
			xaff.preTranslate(-y - 0, x - 0);
			xaff.preConcat(offDiagonal(-h, w));
		}

		canvas.drawImageDirect(image, style, xaff);
	}



	@Override
	public void drawText(String text, int textMode, float x, float y, FontInfo font)
			throws PdfException {
		String name = page.addResourceRef(font);
		if (name == null) {
			throw new PdfException("PDFFont " + font.getName()
					+ " not supported");
		}

		Matrix matrix = getTransformationMatrix();
		matrix.preTranslate(x, y);
		matrix.preScale(1, -1);
		canvas.showTextRaw(text, textMode, matrix, name, font.getSize());
	}
}
