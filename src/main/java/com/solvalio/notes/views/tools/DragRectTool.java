/*
 * Lets the user drag out a rectangle on a page. onActionDown fixes both corners at the touch
 * point, and onMove moves the current corner, clamped to the page view. onActionUp passes the
 * normalized rectangle, shifted back to page-view coordinates, to the subclass's onRectSelected.
 * While dragging, the rectangle is drawn as a one-pixel black outline.
 */
package com.solvalio.notes.views.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.solvalio.viewer.views.PageView;

abstract public class DragRectTool extends AnnotationTool {
	
	private Paint strokePaint = new Paint();

	public DragRectTool(Context context) {
		super(context);
		
		strokePaint.setColor(Color.BLACK);
		strokePaint.setStrokeWidth(1);
		strokePaint.setStyle(Style.STROKE);
	}

	@Override
	public void startAt(PointF point, PageView pageView) {
		// Replaces the base startAt, so no annotation is created here; only the anchor point and
		// the page view are stored.
		startX = currentX = point.x;
		startY = currentY = point.y;
		this.pageView = pageView;
	}

	@Override
	public synchronized void onMove(MotionEvent event) {
		currentX = event.getX();
		currentY = event.getY();
		
		// keep the point within the page view
		if (currentX < 0) currentX = 0;
		else if (currentX > pageView.getWidth()) currentX = pageView.getWidth();
		if (currentY < 0) currentY = 0;
		else if (currentY > pageView.getHeight()) currentY = pageView.getHeight();
		
		postInvalidate();
		requestLayout();
	}
	
	@Override
	public synchronized void onActionDown(MotionEvent event) {
		startX = currentX = event.getX();
		startY = currentY = event.getY();
		
		postInvalidate();
		requestLayout();
	}
	
	protected abstract void onRectSelected(RectF rect);
	
	@Override
	public void onActionUp(MotionEvent event) {
		RectF rect = new RectF(getBounds());
		// getBounds adds pageView.getLeft to x, and this offset undoes it, so onRectSelected gets
		// coordinates relative to the page view.
		rect.offset(-pageView.getLeft(), 0);
		onRectSelected(rect);
	}
	
	@Override
	public RectF getBounds() {
		// min and max normalize the corners, so dragging up or left still gives a positive size:
		// start (100,80) and current (40,120) give left 40, top 80, right 100, bottom 120.
		float left = Math.min(startX, currentX);
		float right = Math.max(startX, currentX);
		float top = Math.min(startY, currentY);
		float bottom = Math.max(startY, currentY);
		
		RectF r = new RectF(left,top,right,bottom);
		r.offset(pageView.getLeft(), 0);
		return r;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The outline is inset one pixel from every edge of the drawing bounds so the stroke stays
		// inside the view.
		canvas.drawRect(1,1,getDrawingBounds().width()-1,getDrawingBounds().height()-1,strokePaint);
	}
}
