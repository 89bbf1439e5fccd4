/*
 * Draws an ellipse that fills the annotation bounds, built from four cubic Bezier quarter-arcs, in
 * two ways: drawAppearance writes the path into a PDF content stream, and getPicture records it
 * into a cached Android Picture. Both inset the path by half the line width, so the stroke, which
 * is centred on the path, stays inside the bounds. Both use the usual 0.5522847498 factor to place
 * the Bezier control points near a true quarter-ellipse.
 */
package com.solvalio.android.pdf.annotations.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;

import com.solvalio.android.pdf.annotations.PolygonAnnotation;
import com.solvalio.android.render.DrawStyle;
import com.solvalio.android.pdf.image.ContentWriter;
import com.solvalio.android.pdf.image.FormCanvas;

public class CircleAnnotation extends ShapeAnnotation implements PolygonAnnotation {

	public CircleAnnotation(float pageHeight) {
		super(pageHeight);
	}

	public CircleAnnotation(String page) {
		super(page);
		// Only the String constructor sets this note; the float constructor leaves it unset.
		setNote("Circle"); //$NON-NLS-1$
	}

	/**
	 * Used to draw the annotation appearance.
	 */
	@Override
	protected void drawAppearance(ContentWriter strmOut,
			FormCanvas frmCanvas) {
		DrawStyle paintStyle = buildPaintStyle();

		// Half the stroke width is used as the inset, because the stroke extends that far on each
		// side of the path.
		float borderWidth = getLineWidth() / 2;
		float rectWidth = getBounds().width();
		float rectHeight = getBounds().height();

		// The control-point offsets from the axis ends. For bounds of 100 by 60: ox = 0.5522847498
		// * 100 / 2 ≈ 27.61, oy ≈ 16.57, xe = 50, ye = 30.
		float ox = (float) ((0.5522847498 * rectWidth) / 2.0);
		float oy = (float) ((0.5522847498 * rectHeight) / 2.0);
		float xe = rectWidth / 2;
		float ye = rectHeight / 2;

		/* Draw circle at center of bounding rectangle */
		strmOut.moveTo(borderWidth, ye);
		strmOut.curveTo(borderWidth, ye - oy + borderWidth, xe - ox,
				borderWidth, xe, borderWidth);
		strmOut.curveTo(xe + ox, borderWidth, rectWidth - borderWidth, ye - oy,
				rectWidth - borderWidth, ye);
		strmOut.curveTo(rectWidth - borderWidth, ye + oy,
				xe + ox, rectHeight - borderWidth,
				xe, rectHeight - borderWidth);
		strmOut.curveTo(xe - ox, rectHeight - borderWidth, borderWidth, ye + oy,
				borderWidth, ye);

		/* Finalize annotation graphics */
		strmOut.setParent(paintStyle);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.android.pdf.annotations.widgets.PdfAnnotation#getDefaultSubject()
	 */
	@Override
	public String getDefaultSubject() {
		return "Circle"; //$NON-NLS-1$
	}

	@Override
	public String getSubtype() {
		return "Circle"; //$NON-NLS-1$
	}

	@Override
	public Picture getPicture() {
		// Once recorded, the picture is reused as it is, so later changes to bounds, colour or
		// line width do not show here while the field stays set.
		if (picture == null) {
			picture = new Picture();

			float borderWidth = getLineWidth() / 2;
			float rectWidth = getBounds().width();
			float rectHeight = getBounds().height();

			float ox = (float) ((0.5522847498 * rectWidth) / 2.0);
			float oy = (float) ((0.5522847498 * rectHeight) / 2.0);
			float xe = rectWidth / 2;
			float ye = rectHeight / 2;
			
			/* Bezier approximation of the ellipse inside the bounds */
			Path path = new Path();
			path.moveTo(borderWidth, ye);
			path.cubicTo(borderWidth, ye - oy + borderWidth, xe - ox,
					borderWidth, xe, borderWidth);
			path.cubicTo(xe + ox, borderWidth, rectWidth - borderWidth, ye - oy,
					rectWidth - borderWidth, ye);
			path.cubicTo(rectWidth - borderWidth, ye + oy,
					xe + ox, rectHeight - borderWidth,
					xe, rectHeight - borderWidth);
			path.cubicTo(xe - ox, rectHeight - borderWidth, borderWidth, ye + oy,
					borderWidth, ye);
	

			// The width and height are cast to int, so fractional bounds are truncated.
			Canvas c = picture.beginRecording((int) rectWidth, (int) rectHeight);
			Paint p = getBorderPaint();
			p.setAntiAlias(true);
			
			// The fill is drawn before the stroke, so the border lies over the fill. The same
			// Paint is used for both, which is why colour and style are set again before each
			// draw.
			if (isFilled()) {
				p.setColor(getColor());
				p.setStyle(Paint.Style.FILL);
				c.drawPath(path, p);
			}
			if (isVisible()) {
				p.setColor(getAnnotationColor());
				p.setStyle(Paint.Style.STROKE);
				c.drawPath(path, p);
			}
			picture.endRecording();
		}
		return picture;
	}
	
}
