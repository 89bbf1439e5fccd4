package com.solvalio.android.pdfViewer.graphics;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;

import com.solvalio.android.pdf.graphics.SoftMask;
import com.solvalio.android.pdfViewer.colorspace.ColorSpace;
import com.solvalio.android.pdfViewer.colorspace.DeviceGrayColorSpace;
import com.solvalio.android.pdfViewer.font.Font;

/**
 * The graphics state object holds the graphics parameters used while
 * rendering a content stream.
 */
public class GraphicsState implements Cloneable {
	private Path accumulatedPath;
	private SoftMask softMask;
	/**
	 * Each state owns its default drawer. Passing null to setFillPainter or setStrokePainter reverts
	 * to it.
	 */
	private PathDrawer defaultDrawer = new CanvasPathDrawer();
	private PathDrawer fillDrawer = defaultDrawer;
	private PathDrawer strokeDrawer = defaultDrawer;
	
	public ColorSpace fillColorSpace = DeviceGrayColorSpace.getInstance();
	public ColorSpace strokeColorSpace = DeviceGrayColorSpace.getInstance();
	
	public double textX = 0.0;
	public double textY = 0.0;
	/** Start of the current text line, which Td, TD, T* and ' move. */
	public double lineX = 0.0;
	public double lineY = 0.0;
	public double textScale = 1.0;
	public double textRise = 0.0;
	public double charSpacing = 0.0;
	public double wordSpacing = 0.0;
	public double horizontalScaling = 1.0;
	public double leading = 0.0;
	public double rise = 0.0;
	
	public int renderMode = 0;

	/** The clip operator (W or W*) waiting for the next path-painting operator. */
	public String pendingClip;
	public Font font;
	public String fontName = null;
	
	public int fillAlpha = 255;
	public int strokeAlpha = 255;
	
	private Paint fillPaint = new Paint();
	private Paint strokePaint;
	
	public Matrix ctm;
	public Matrix textMatrix;
	
	public GraphicsState(boolean initialize) {
		fillPaint.setStrokeWidth(1.0f);
		fillPaint.setStrokeCap(Cap.BUTT);
		fillPaint.setStrokeJoin(Join.MITER);
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Style.FILL);
		fillPaint.setSubpixelText(true);

		ctm = new Matrix();

		strokePaint = new Paint();
		strokePaint.setStrokeWidth(1.0f);
		strokePaint.setStrokeCap(Cap.BUTT);
		strokePaint.setStrokeJoin(Join.MITER);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setSubpixelText(true);

		textMatrix = new Matrix();
	}
	
	public GraphicsState copy() {
		// Paints and matrices are duplicated, so changes on the copy leave this state untouched.
		// Soft mask, drawers, color spaces and font stay shared references. The accumulated path
		// is not carried over, so the copy starts with none.
		GraphicsState ret = new GraphicsState(false);

		ret.softMask = softMask;
		ret.fillPaint = new Paint(fillPaint);
		ret.strokePaint = new Paint(strokePaint);
		ret.fillDrawer = fillDrawer;
		ret.strokeDrawer = strokeDrawer;
		
		ret.fillColorSpace = fillColorSpace;
		ret.strokeColorSpace = strokeColorSpace;
		
		// The alphas come from the paints, not from the fillAlpha and strokeAlpha fields.
		ret.fillAlpha = fillPaint.getAlpha();
		ret.strokeAlpha = strokePaint.getAlpha();
		
		ret.ctm = new Matrix(ctm);
		ret.textMatrix = new Matrix(textMatrix);
		
		ret.pendingClip = pendingClip;
		ret.font = font;
		
		ret.textX = textX;
		ret.textY = textY;
		ret.lineX = lineX;
		ret.lineY = lineY;
		ret.textScale = textScale;
		ret.textRise = textRise;
		ret.charSpacing = charSpacing;
		ret.wordSpacing = wordSpacing;
		ret.horizontalScaling = horizontalScaling;
		ret.leading = leading;
		ret.rise = rise;
		ret.renderMode = renderMode;
		ret.fontName = fontName;
		return ret;
	}
	
	public void appendPath(Path p, Matrix m) {
		// The source path is left unchanged, and only its transformed copy accumulates.
		Path temp = new Path();
		
		p.transform(m, temp);
		
		// The first appended path becomes the accumulated path itself.
		if (accumulatedPath == null) {
			accumulatedPath = temp;
		} else {
			accumulatedPath.addPath(temp);
		}
	}
	
	public void setSoftMask(SoftMask mask) {
		softMask = mask;
	}
	
	public void setFillPainter(PathDrawer drawer) {
		if (drawer == null) {
			fillDrawer = defaultDrawer;
		} else {
			fillDrawer = drawer;
		}
	}
	
	public void setStrokePainter(PathDrawer drawer) {
		if (drawer == null) {
			strokeDrawer = defaultDrawer;
		} else {
			strokeDrawer = drawer;
		}
	}
	
	/**
	 * renderMode follows the PDF text rendering modes 0 to 7. Modes 4 to 7 also add to the clip,
	 * and mode 3 neither fills nor strokes.
	 */
	public boolean isFill() {
		return renderMode == 0 || renderMode == 2 || renderMode == 4 || renderMode == 6;
	}
	
	public boolean isStroke() {
		return renderMode == 1 || renderMode == 2 || renderMode == 5 || renderMode == 6;
	}
	
	public boolean isClip() {
		return renderMode == 4 || renderMode == 5 || renderMode == 6 || renderMode == 7;
	}
	
	/**
	 * Clipping text modes collect the glyph outlines, so the glyphs need the full text matrix.
	 */
	public boolean needsGlyphTransform() {
		return isClip();
	}
	
	public Paint getStrokePaint() {
		return strokePaint;
	}
	
	public Paint getFillPaint() {
		return fillPaint;
	}
	
	public void clearTextClip() {
		accumulatedPath = null;
	}
	
	public Path getTextClip() {
		return accumulatedPath;
	}
	
	public SoftMask getSoftMask() {
		return softMask;
	}
	
	public PathDrawer getStrokePainter() {
		return strokeDrawer;
	}
	
	public PathDrawer getFillPainter() {
		return fillDrawer;
	}
}
