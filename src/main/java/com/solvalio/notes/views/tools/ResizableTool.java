/*
 * Base for tools whose annotation is a box dragged from the touch-down point. createAnnotation has
 * the subclass build the object, places a zero-size rect at the clamped point, and records that
 * point as the anchor. onMove then resizes the box between the anchor and the finger, and
 * onActionUp finishes it.
 */
package com.solvalio.notes.views.tools;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.solvalio.android.pdf.annotations.AnnotationBase;

abstract public class ResizableTool extends AnnotationTool {

	public ResizableTool(Context context) {
		super(context);
	}
	
	@Override
	public void onMove(MotionEvent event) {
		// The box spans the anchor and the finger in any direction: anchor (100,100) and finger
		// (60,150) give left 60, top 100, right 100, bottom 150.
		float left = Math.min(startX, event.getX());
		float top = Math.min(startY, event.getY());
		float right = left + Math.abs(event.getX() - startX);
		float bottom = top + Math.abs(event.getY() - startY);
		
		RectF rect = clampToPage(new RectF(left,top,right,bottom));
		updateAnnotationBounds(rect);
		annotation.setBoundsRect(rect);
		requestLayout();
		postInvalidate();
	}

	@Override
	protected AnnotationBase createAnnotation(PointF point) {
		newAnnotationObject();
		
		float x = point.x;
		float y = point.y;
		
		// Negative coordinates are raised to 0 before the rect is clamped to the page.
		x = Math.max(0, x);
		y = Math.max(0, y);
		
		RectF rect = clampToPage(new RectF(x,y,x,y));
		annotation.setBoundsRect(rect);
		// The anchor must be set here because onMove measures every drag from it.
		startX = x;
		startY = y;
		
		return annotation;
	}
	
	@Override
	public void onActionUp(MotionEvent event) {
		finishAnnotation();
	}
	
	abstract protected void newAnnotationObject();
	
	/**
	 * Only a box with zero width and zero height grows; a thin box that has some width keeps its
	 * size. For example, (40,40,40,40) becomes (40,40,70,70).
	 */
	protected void ensureMinimumSize() {
		RectF rect = annotation.getBounds();
		float left = rect.left;
		float top = rect.top;
		float right = rect.right;
		float bottom = rect.bottom;
		
		//minimum size 30 x 30 bounds rect
		if (left == right && top == bottom)
			annotation.setBoundsRect(new RectF(left, top, left + 30, top + 30));
	}
}
