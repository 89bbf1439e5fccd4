package com.solvalio.android.pdfViewer.shading;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.content.CanvasRenderer;
import com.solvalio.android.pdf.io.PdfUtils;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.io.PeekingInputStream;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.util.GraphicsUtils;
import com.solvalio.viewer.search.ViewUtils;

/**
 * A tiling pattern (PatternType 1): the pattern cell, the content stream clipped to BBox, is
 * drawn once into a bitmap at the canvas resolution and repeated every XStep and YStep over the
 * painted region. An uncolored pattern (PaintType 2) takes its colour from {@link #setColor}.
 */
public class ShadingPaint implements PatternPainter {

	/**
	 * Largest side of the cell bitmap in pixels.
	 */
	private static final int MAX_CELL = 2048;

	private PdfStream pattern;
	private PageResources resources;
	private RectF bbox;
	private float xStep;
	private float yStep;
	private Matrix matrix = new Matrix();
	private boolean uncolored;
	private int color = 0xFF000000;

	public ShadingPaint(PdfStream pattern, PageResources rsrc) {
		this.pattern = pattern;
		this.resources = new PageResources(rsrc, (PdfDictionary) pattern.get("Resources"));
		bbox = PdfUtils.toRectF((PdfArray) pattern.get("BBox"));
		xStep = Math.abs(PdfValueUtils.toFloat(pattern.get("XStep")));
		yStep = Math.abs(PdfValueUtils.toFloat(pattern.get("YStep")));
		uncolored = PdfValueUtils.toInt(pattern.get("PaintType")) == 2;
		PdfArray m = (PdfArray) pattern.get("Matrix");
		if (m != null) {
			float[] v = GraphicsUtils.toFloatArray(m);
			matrix.setValues(GraphicsUtils.matrixValues(v[0], v[1], v[2], v[3], v[4], v[5]));
		}
	}

	/**
	 * Sets the colour (ARGB) an uncolored pattern is painted in.
	 */
	public void setColor(int argb) {
		color = argb;
	}

	/**
	 * @see com.solvalio.android.pdfViewer.shading.PatternPainter#paintClipped(Path, Canvas, Matrix, Paint)
	 */
	@Override
	public void paintClipped(Path region, Canvas cnv, Matrix patternMatrix, Paint p) {
		if (region == null) {
			return;
		}
		cnv.save();
		cnv.clipPath(region);
		paint(cnv, patternMatrix, p);
		cnv.restore();
	}

	/**
	 * @see com.solvalio.android.pdfViewer.shading.PatternPainter#paintUnclipped(Path, Canvas, Matrix, Paint)
	 */
	@Override
	public void paintUnclipped(Path region, Canvas cnv, Matrix patternMatrix, Paint p) {
		if (region == null) {
			return;
		}
		cnv.save();
		paint(cnv, patternMatrix, p);
		cnv.restore();
	}

	/**
	 * Moves the canvas into pattern space (the inverse of patternMatrix, then the pattern's
	 * Matrix) and fills the clip with the repeated cell.
	 */
	private void paint(Canvas cnv, Matrix patternMatrix, Paint p) {
		if (bbox == null || xStep == 0 || yStep == 0) {
			return;
		}
		try {
			Matrix inverse = new Matrix();
			patternMatrix.invert(inverse);
			cnv.concat(inverse);
			cnv.concat(matrix);

			// Pixels per pattern unit along each axis of the cell.
			float[] v = new float[9];
			cnv.getMatrix().getValues(v);
			float sx = (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
			float sy = (float) Math.hypot(v[Matrix.MSKEW_X], v[Matrix.MSCALE_Y]);
			int w = Math.max(1, Math.min(MAX_CELL, Math.round(xStep * sx)));
			int h = Math.max(1, Math.min(MAX_CELL, Math.round(yStep * sy)));

			Bitmap cell = renderCell(w, h);
			Matrix local = new Matrix();
			local.setScale(xStep / w, yStep / h);
			local.postTranslate(bbox.left, bbox.top);
			BitmapShader shader = new BitmapShader(cell, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			shader.setLocalMatrix(local);

			Paint fill = new Paint(p);
			fill.setStyle(Paint.Style.FILL);
			fill.setShader(shader);
			if (uncolored) {
				// The cell's own colours are ignored; only its coverage is kept.
				fill.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
			}
			cnv.drawPaint(fill);
		} catch (Throwable e) {
			ViewUtils.logError(e);
		}
	}

	/**
	 * Draws one cell, pattern space [bbox.left, bbox.left + XStep] x [bbox.top, bbox.top + YStep],
	 * into a w by h bitmap.
	 */
	private Bitmap renderCell(int w, int h) throws PdfException {
		Bitmap cell = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas cellCanvas = new Canvas(cell);
		cellCanvas.scale(w / xStep, h / yStep);
		cellCanvas.translate(-bbox.left, -bbox.top);
		cellCanvas.clipRect(bbox);
		CanvasRenderer renderer = new CanvasRenderer(resources, new ViewerContext(), cellCanvas, cellCanvas.getMatrix());
		renderer.processStream(new PeekingInputStream(pattern.getDecodedStream()));
		return cell;
	}

}
