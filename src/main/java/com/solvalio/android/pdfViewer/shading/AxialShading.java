/*
 * Paints a linear gradient between two points into a pixel buffer and draws it on a canvas. The
 * constructor reads the axis, domain, function and extend colors from the shading dictionary, and
 * records whether the axis, mapped through forM, is exactly horizontal or vertical. paintClipped
 * and paintUnclipped work out the integer rectangle to fill, then paintRegion picks one of three
 * fill loops. Each loop maps pixels through the inverse of forM and asks colorAt for a color. One
 * evaluator, one converter and one AxialContext buffer are created per paintRegion call and shared
 * by every colorAt call in it.
 */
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
import com.solvalio.android.pdfViewer.function.FunctionEvaluator;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.viewer.search.ViewUtils;

/**
 * 
 * Defines an axial (linear gradient).
 * 
 */
public class AxialShading extends Shading implements PatternPainter {

	/**
	 * Axis endpoints as x0, y0, x1, y1 in shading space.
	 */
	private float[] coords = new float[4];
	private float[] domain = new float[] {0.0f, 1.0f};
	/**
	 * Set only when a non-null forM maps both endpoints to exactly equal y (or x); then one color
	 * per column (or row) is enough. The test uses exact float equality, so a slightly tilted axis
	 * takes the per-pixel path.
	 */
	private boolean isHorizontal = false;
	private boolean isVertical = false;
	/**
	 * Maps fill-loop coordinates back to shading space; stays identity when forM is null.
	 */
	private Matrix inverseMatrix;
	private ShadingFunction function;
	/**
	 * Squared axis length, the divisor in colorAt's projection.
	 */
	private double lengthSquared;
	private ColorSpace colorSpace;
	/**
	 * Colors used before the start and past the end of the axis; 0 when that end is not extended.
	 */
	private int startColor;
	private int endColor;
	
	/**
	 * Create a new axial shading object.
	 */
	public AxialShading(PdfDictionary shadingDict, ViewerContext cxt, ColorSpace colorSpace, Matrix forM) throws PdfException {
		this.colorSpace = colorSpace;
		PdfArray coordsArray = (PdfArray) shadingDict.get("Coords");
		coords[0] = PdfValueUtils.toFloat(coordsArray.getObject(0));
		coords[1] = PdfValueUtils.toFloat(coordsArray.getObject(1));
		coords[2] = PdfValueUtils.toFloat(coordsArray.getObject(2));
		coords[3] = PdfValueUtils.toFloat(coordsArray.getObject(3));
		
		// With no forM neither flag is set, so paintRegion uses fillPixels.
		if (forM != null) {
			float[] npts = new float[4];
			forM.mapPoints(npts, 0, coords, 0, 2);
			// Horizontal is tested first, so an axis whose endpoints map to one point counts as
			// horizontal.
			if (npts[1] == npts[3]) {
				isHorizontal = true;
			} else if (npts[0] == npts[2]) {
				isVertical = true;
			}
		}

        inverseMatrix = new Matrix();
        if (forM != null) {
            forM.invert(inverseMatrix);
        }
		PdfArray domainArray = (PdfArray) shadingDict.get("Domain");
		if (domainArray != null) {
			domain[0] = PdfValueUtils.toFloat(domainArray.getObject(0));
			domain[1] = PdfValueUtils.toFloat(domainArray.getObject(1));
		}
		
		function = ShadingFunction.create(shadingDict.get("Function"), cxt);
		
		lengthSquared = Math.pow(coords[2] - coords[0],2) + Math.pow(coords[3] - coords[1], 2);

		PdfArray extendArray = (PdfArray) shadingDict.get("Extend");
		// Extend colors are evaluated once here at the domain ends; a missing or false entry
		// leaves the color 0, which drawBitmap with hasAlpha true treats as a fully transparent
		// pixel.
		if (extendArray != null && PdfValueUtils.asBoolean(extendArray.getObject(0), false)) {
			float[] cvs = new float[1];
			cvs[0] = domain[0];
			float[] cs = function.newEvaluator().evaluate(cvs, null);
			startColor = colorSpace.toRgb(cs);
		} else {
			startColor = 0;
		}
		if (extendArray != null && PdfValueUtils.asBoolean(extendArray.getObject(1), false)) {
			float[] cvs = new float[1];
			cvs[0] = domain[1];
			float[] cs = function.newEvaluator().evaluate(cvs, null);
			endColor = colorSpace.toRgb(cs);
		} else {
			endColor = 0;
		}
	}

	/**
	 * Returns the color for a point by projecting it onto the shading axis.
	 */
	private int colorAt(double x, double y, FunctionEvaluator fe, ColorConverter cc, float[] evalValues, AxialContext ctx) throws PdfException {
		// k projects the point onto the axis, with 0 at the start and 1 at the end: for coords
		// (0,0)-(100,0) the point (25,40) gives (100*25 + 0*40)/10000 = 0.25. With a zero-length
		// axis this is 0/0, which is NaN; NaN fails both range tests and then selects endColor.
		double k = (((coords[2] - coords[0]) * (x - coords[0]) + (coords[3] - coords[1]) * (y - coords[1])) / lengthSquared);
		int color = 0;
		if (k >= 0 && k <= 1) {
	        // Maps k linearly into the domain: k = 0.25 with domain [0, 2] gives 0.5.
	        evalValues[0] = (float)(domain[0] + k * (domain[1] - domain[0])); 
			// The returned array is stored in ctx.values and passed back as the output buffer on
			// the next call, so one array serves the whole paint.
			ctx.values = evalValues = fe.evaluate(evalValues, ctx.values);
			color = cc.toArgb(evalValues);
		} else {
			color = (k < 0 ? startColor : endColor);
		}
		return color;
	}

	/**
	 * Fills the given rectangle with the gradient and draws it on the canvas.
	 */
	private void paintRegion(Canvas cnv, Rect clipRect, Paint p) {
		try {
			// Row-major ARGB buffer whose stride equals the rect width; a 300 by 200 rect needs
			// 60000 ints.
			int[] pixels = new int[clipRect.width() * clipRect.height()];
            FunctionEvaluator fe = function.newEvaluator();
            ColorConverter cc = colorSpace.getConverter();
			float[] k = new float[1];
			AxialContext ctx = new AxialContext(this);
			
			if (isHorizontal) {
			    fillColumns(clipRect, pixels, inverseMatrix, fe, cc, k, ctx);
			} else if (isVertical) {
			    fillRows(clipRect, pixels, inverseMatrix, fe, cc, k, ctx);
			} else {
			    fillPixels(clipRect, pixels, inverseMatrix, fe, cc, k, ctx);
			}
			
			cnv.drawBitmap(pixels, 0, clipRect.width(), clipRect.left, clipRect.top, clipRect.width(), clipRect.height(), true, p);
		} catch (Throwable e) {
			ViewUtils.logError(e);
		}
	}

    // One color per column, for an axis that is horizontal on the device.
    private void fillColumns(Rect clipRect, int[] pixels, Matrix inverse, FunctionEvaluator fe, ColorConverter cc, float[] k, AxialContext ctx) throws PdfException {
        int color;
        float[] pts = new float[2];
        for (int i = 0; i < clipRect.width(); i++) {
        	pts[0] = clipRect.left + i;
        	// Only the top pixel of each column is sampled; every pixel in that column gets the
        	// same color.
        	pts[1] = clipRect.top;
        	
        	inverse.mapPoints(pts);
			
			color = colorAt(pts[0], pts[1], fe, cc, k, ctx);
			for (int j = 0; j < clipRect.height(); j++) {
				pixels[clipRect.width() * j + i] = color;
			}
		}
    }

    // One color per row, for an axis that is vertical on the device.
    private void fillRows(Rect clipRect, int[] pixels, Matrix inverse, FunctionEvaluator fe, ColorConverter cc, float[] k, AxialContext ctx) throws PdfException {
        int color;
        float[] pts = new float[2];
    	for (int j = 0; j < clipRect.height(); j++) {
    		pts[0] = clipRect.left;
    		pts[1] = clipRect.top + j;
    		
    		inverse.mapPoints(pts);

    		color = colorAt(pts[0], pts[1], fe, cc, k, ctx);
            // Only the first pixel of the row was sampled; the whole row is filled with its color.
            int rowstart = j * clipRect.width();
    		for (int i = 0; i < clipRect.width(); i++) {
    			pixels[rowstart + i] = color;
    		}
    	}
    }

    // Computes the color of every pixel separately.
    private void fillPixels(Rect clipRect, int[] pixels, Matrix inverse, FunctionEvaluator fe, ColorConverter cc, float[] k, AxialContext ctx) throws PdfException {
        float[] pts = new float[2];
        for (int j = 0; j < clipRect.height(); j++) {
            int rowstart = j * clipRect.width();
            for (int i = 0; i < clipRect.width(); i++) {
                pts[0] = clipRect.left + i;
                pts[1] = clipRect.top + j;
                
                inverse.mapPoints(pts);
                // Every pixel costs one matrix mapping and one function evaluation.
                pixels[rowstart + i] = colorAt(pts[0], pts[1], fe, cc, k, ctx);
            }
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
		
		// Each return after this save comes after a restore, which keeps the canvas save count
		// balanced.
		cnv.save();
		cnv.clipPath(region);
		Matrix inverse = new Matrix();
		patternMatrix.invert(inverse);
		// After concatenating the inverse, a point p of the previous space lies at
		// patternMatrix(p) in the new local space; this is why the region bounds are mapped
		// through patternMatrix below.
		cnv.concat(inverse);
		// Clip bounds in the new space, already narrowed by the region clip.
		Rect cextent = cnv.getClipBounds();

		if (cextent.width() == 0 || cextent.height() == 0) {
			cnv.restore();
			return;
		}
		
		RectF cb = new RectF();
		region.computeBounds(cb, false);
		
		patternMatrix.mapRect(cb);
		// The casts truncate toward zero, so an edge at 10.7 becomes 10.
		Rect cextentTrans = new Rect((int) cb.left, (int) cb.top, (int) cb.right, (int) cb.bottom); 
		// intersect both checks for overlap and shrinks cextentTrans to it, so only the visible
		// part is filled.
		if (cextentTrans.width() == 0 || cextentTrans.height() == 0 || !cextentTrans.intersect(cextent)) {
			cnv.restore();
			return;
		}

		// quickReject is given the bounds before intersection; painting happens only when they may
		// touch the clip.
		if (!cnv.quickReject(cb, Canvas.EdgeType.AA)) {
			paintRegion(cnv, cextentTrans, p);
		}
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
		Matrix inverse = new Matrix();
		patternMatrix.invert(inverse);
		cnv.concat(inverse);

		Rect cextent = cnv.getClipBounds();
		if (cextent.width() == 0 || cextent.height() == 0) {
			cnv.restore();
			return;
		}

		RectF cb = new RectF();
		region.computeBounds(cb, false);
		// Here the region bounds are not mapped through patternMatrix and no clipPath is applied,
		// so only the canvas's existing clip limits the drawing.
		Rect cextentTrans = new Rect((int) cb.left, (int) cb.top, (int) cb.right, (int) cb.bottom); 
		if (cextentTrans.width() == 0 || cextentTrans.height() == 0 || !cextentTrans.intersect(cextent)) {
			cnv.restore();
			return;
		}

		if (!cnv.quickReject(cb, Canvas.EdgeType.AA)) {
			paintRegion(cnv, cextentTrans, p);
		}
		cnv.restore();
	}

}
