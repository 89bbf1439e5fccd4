/*
 * Draws a LineAnnotation. createAnnotation starts it with both endpoints at the touch point
 * converted by toPage, onMove moves the end point with the finger, and onActionUp finishes it.
 * Arrow ends and opacity are read from ShapeDefaults at creation, while stroke width, colours and
 * flags come from values copied in the constructor.
 */
package com.solvalio.notes.views.tools;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.solvalio.android.pdf.annotations.AnnotationBase;
import com.solvalio.android.pdf.annotations.widgets.LineAnnotation;
import com.solvalio.notes.defaults.ShapeDefaults;
import com.solvalio.notes.factory.DialogFactory;

public class TextTool extends AnnotationTool {
	public TextTool(Context context) {
		super(context);
		
		strokeWidth = ShapeDefaults.lineWidth;
		color = ShapeDefaults.color;
		locked = ShapeDefaults.visible;
		fillColor = ShapeDefaults.fillColor;
		filled = ShapeDefaults.readOnly;
		opacity = ShapeDefaults.opacity;
	}

	@Override
	public void onMove(MotionEvent event) {
		PointF pt = toPageCoords(event.getX(), event.getY());
		
		float x = pt.x;
		float y = pt.y;
		
		// The point goes through toPageCoords and then toPageX and toPageY before it becomes the
		// end point.
		x = toPageX(x);
		y = toPageY(y);
		
		((LineAnnotation) annotation).setEndPoint(x, y);
		
		postInvalidate();
		requestLayout();
	}
	
	@Override
	protected AnnotationBase createAnnotation(PointF point) {
		PointF pt = toPage(point);
		
		// Start and end begin at the same point, so a tap alone gives a zero-length line.
		annotation = new LineAnnotation("", pt.x, pt.y, pt.x, pt.y, "");
		annotation.setLineWidth(strokeWidth);
		annotation.setAnnotationColor(color);
		annotation.setVisible(locked);
		((LineAnnotation)annotation).setFillColor(fillColor);
		((LineAnnotation)annotation).setFilled(filled);
		((LineAnnotation)annotation).setEndArrow(ShapeDefaults.offset);
		((LineAnnotation)annotation).setStartArrow(ShapeDefaults.angle);
		// Opacity is read from ShapeDefaults here, not from the opacity field.
		annotation.setOpacity(ShapeDefaults.opacity);
		return annotation;
	}
	
	@Override
	public void onActionUp(MotionEvent event) {
		finishAnnotation();
	}
	
	@Override
	protected boolean replaceWithNewTool() {
		if (ShapeDefaults.hidden) {
			((DialogFactory)getDocument()).configureTool(new TextTool(getContext()));
			return true;
		}
		
		return false;
	}
	
	@Override
	protected void finishAnnotation() {
		// These hold the endpoints as stored, not sorted values; a line from (50,50) to (50,50)
		// gets its end moved to (80,80) before the base adds it.
		float minX = ((LineAnnotation)annotation).getX1();
		float maxX = ((LineAnnotation)annotation).getX2();
		float minY = ((LineAnnotation)annotation).getY1();
		float maxY = ((LineAnnotation)annotation).getY2();

		// Ensure that there is some height and width to the annotation
		if ((minX == maxX) && (minY == maxY)) {
			((LineAnnotation)annotation).setX2(minX + 30);
			((LineAnnotation)annotation).setY2(minY + 30);
		}
		super.finishAnnotation();
	}
}
