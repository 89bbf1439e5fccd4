package com.solvalio.android.pdfViewer.shading;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdfViewer.colorspace.ColorConverter;
import com.solvalio.android.pdfViewer.colorspace.ColorSpace;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.pdfViewer.function.FunctionEvaluator;
import com.solvalio.viewer.search.ViewUtils;

/**
 * A radial shading (ShadingType 3): a blend between two circles, the starting circle (x0, y0, r0)
 * and the ending circle (x1, y1, r1), with Extend carrying the end colours beyond them.
 */
public class RadialShading extends Shading implements PatternPainter {

	/**
	 * x0, y0, r0, x1, y1, r1 in shading space.
	 */
	private float[] coords = new float[6];
	private float[] domain = new float[] {0.0f, 1.0f};
	private boolean[] extend = new boolean[2];
	private Matrix inverseMatrix = new Matrix();
	private ShadingFunction function;
	private ColorSpace colorSpace;

	/**
	 * Create a new radial shading; forM maps shading space to the space paintClipped fills in.
	 */
	public RadialShading(PdfDictionary shadingDict, ViewerContext cxt, ColorSpace colorSpace, Matrix forM) throws PdfException {
		this.colorSpace = colorSpace;
		PdfArray coordsArray = (PdfArray) shadingDict.get("Coords");
		for (int i = 0; i < 6; i++) {
			coords[i] = PdfValueUtils.toFloat(coordsArray.getObject(i));
		}
		if (forM != null) {
			forM.invert(inverseMatrix);
		}
		PdfArray domainArray = (PdfArray) shadingDict.get("Domain");
		if (domainArray != null) {
			domain[0] = PdfValueUtils.toFloat(domainArray.getObject(0));
			domain[1] = PdfValueUtils.toFloat(domainArray.getObject(1));
		}
		PdfArray extendArray = (PdfArray) shadingDict.get("Extend");
		if (extendArray != null) {
			extend[0] = PdfValueUtils.asBoolean(extendArray.getObject(0), false);
			extend[1] = PdfValueUtils.asBoolean(extendArray.getObject(1), false);
		}
		function = ShadingFunction.create(shadingDict.get("Function"), cxt);
	}

	/**
	 * Returns the circle parameter s of the point (x, y): the largest s whose circle, centre
	 * c0 + s(c1 - c0) and radius r0 + s(r1 - r0) >= 0, passes through the point, within [0, 1] or
	 * beyond an extended end. NaN when no circle covers the point.
	 */
	double circleParameter(double x, double y) {
		double cdx = coords[3] - coords[0], cdy = coords[4] - coords[1], dr = coords[5] - coords[2];
		double pdx = x - coords[0], pdy = y - coords[1], r0 = coords[2];
		// |p - c(s)|^2 = r(s)^2 written as a s^2 - 2 b s + c = 0.
		double a = cdx * cdx + cdy * cdy - dr * dr;
		double b = pdx * cdx + pdy * cdy + r0 * dr;
		double c = pdx * pdx + pdy * pdy - r0 * r0;
		if (a == 0) {
			return b == 0 ? Double.NaN : accept(c / (2 * b), Double.NaN);
		}
		double disc = b * b - a * c;
		if (disc < 0) {
			return Double.NaN;
		}
		double root = Math.sqrt(disc);
		double s1 = (b + root) / a, s2 = (b - root) / a;
		return accept(Math.max(s1, s2), Math.min(s1, s2));
	}

	private double accept(double s, double other) {
		if (!Double.isNaN(s) && coords[2] + s * (coords[5] - coords[2]) >= 0
				&& (s >= 0 || extend[0]) && (s <= 1 || extend[1])) {
			return s;
		}
		return Double.isNaN(other) ? Double.NaN : accept(other, Double.NaN);
	}

	/**
	 * Fills the rectangle, in the space after the inverse pattern matrix, pixel by pixel.
	 */
	private void paintRegion(Canvas cnv, Rect r, Paint p) {
		try {
			int[] pixels = new int[r.width() * r.height()];
			FunctionEvaluator fe = function.newEvaluator();
			ColorConverter cc = colorSpace.getConverter();
			float[] in = new float[1];
			float[] out = null;
			float[] pts = new float[2];
			for (int j = 0; j < r.height(); j++) {
				for (int i = 0; i < r.width(); i++) {
					pts[0] = r.left + i + 0.5f;
					pts[1] = r.top + j + 0.5f;
					inverseMatrix.mapPoints(pts);
					double s = circleParameter(pts[0], pts[1]);
					if (Double.isNaN(s)) {
						continue;
					}
					s = Math.min(Math.max(s, 0), 1);
					in[0] = (float) (domain[0] + s * (domain[1] - domain[0]));
					out = fe.evaluate(in, out);
					pixels[j * r.width() + i] = cc.toArgb(out);
				}
			}
			cnv.drawBitmap(pixels, 0, r.width(), r.left, r.top, r.width(), r.height(), true, p);
		} catch (Throwable e) {
			ViewUtils.logError(e);
		}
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
		paint(region, cnv, patternMatrix, p, true);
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
		paint(region, cnv, patternMatrix, p, false);
		cnv.restore();
	}

	/**
	 * Undoes the pattern matrix and fills the part of the region's bounds that the clip shows;
	 * mapBounds maps the region's bounds through the pattern matrix first, as paintClipped does
	 * for axial shadings.
	 */
	private void paint(Path region, Canvas cnv, Matrix patternMatrix, Paint p, boolean mapBounds) {
		Matrix inverse = new Matrix();
		patternMatrix.invert(inverse);
		cnv.concat(inverse);
		Rect visible = cnv.getClipBounds();
		RectF cb = new RectF();
		region.computeBounds(cb, false);
		if (mapBounds) {
			patternMatrix.mapRect(cb);
		}
		Rect area = new Rect((int) Math.floor(cb.left), (int) Math.floor(cb.top), (int) Math.ceil(cb.right), (int) Math.ceil(cb.bottom));
		if (!area.isEmpty() && area.intersect(visible)) {
			paintRegion(cnv, area, p);
		}
	}

}
