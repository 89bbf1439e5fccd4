/*
 * Edits a line annotation in place. onTouchDown records in activeEnd which end, if any, lies
 * within the grab radius, onDrag changes that end or shifts the whole line, and onTouchUp clears
 * the choice. drawHandles reads the same state to paint the grabbed end in the highlight color.
 */
package com.solvalio.notes.views.resize;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.solvalio.android.pdf.annotations.AnnotationBase;
import com.solvalio.android.pdf.annotations.widgets.LineAnnotation;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.viewer.views.PageView;

/**
 * Edits a line: dragging near an end point moves that end, dragging elsewhere moves the whole
 * line. Both ends stay on the page.
 */
public class LineView extends AnnotationHost {

	/**
	 * START and END equal the handle loop index plus one in drawHandles, which is how the grabbed
	 * end is matched to its circle.
	 */
	private static final int NONE = 0;
	private static final int START = 1;
	private static final int END = 2;
	private static final int WHOLE = 3;

	private int activeEnd = NONE;

	public LineView(AnnotationBase annot, PageView hostPageView) {
		super(annot, hostPageView);
	}

	private LineAnnotation line() {
		return (LineAnnotation) annotation;
	}

	/** Grab radius of an end point, 20 dp in page units */
	private float grabRadius() {
		// Dividing by zoom keeps the grab area the same size on screen. For example, a 40 px
		// radius at zoom 2 gives 20 page units.
		return ViewUtils.dpToPx(20, getContext()) / getHost().getZoom();
	}

	@Override
	public void onTouchDown(MotionEvent event) {
		super.onTouchDown(event);
		float r = grabRadius();
		// The start point is tested first, so when both ends lie within the radius the start wins.
		if (PointF.length(lastX - line().getX1(), lastY - line().getY1()) < r)
			activeEnd = START;
		else if (PointF.length(lastX - line().getX2(), lastY - line().getY2()) < r)
			activeEnd = END;
		else
			activeEnd = WHOLE;
		postInvalidate();
	}

	@Override
	public void onDrag(MotionEvent event) {
		PointF p = toPageCoords(event.getX(), event.getY());
		float x = toPageX(p.x);
		float y = toPageY(p.y);
		// The dragged end takes the touch point clamped to the page, while the other end keeps its
		// current coordinates.
		if (activeEnd == START) {
			line().buildButtPath(x, y, line().getX2(), line().getY2());
		} else if (activeEnd == END) {
			line().setEndPoint(x, y);
		} else if (activeEnd == WHOLE) {
			RectF page = getPageBounds();
			float dx = p.x - lastX;
			float dy = p.y - lastY;
			float minX = Math.min(line().getX1(), line().getX2());
			float maxX = Math.max(line().getX1(), line().getX2());
			float minY = Math.min(line().getY1(), line().getY2());
			float maxY = Math.max(line().getY1(), line().getY2());
			// The delta is cut so the line's bounding box stays on the page. With the page
			// spanning 0 to 600, ends at x 10 and 590 and dx 20, page.right minus maxX limits dx
			// to 10.
			dx = Math.max(page.left - minX, Math.min(page.right - maxX, dx));
			dy = Math.max(page.top - minY, Math.min(page.bottom - maxY, dy));
			line().moveBy(dx, dy);
		}
		// Stored unclamped even when the move was cut, so the next delta is measured from the
		// finger rather than from the line.
		lastX = p.x;
		lastY = p.y;
		requestLayout();
		postInvalidate();
	}

	@Override
	public void onTouchUp(MotionEvent event) {
		activeEnd = NONE;
		postInvalidate();
	}

	/** Handles at both ends of the line, in view pixels */
	@Override
	protected void drawHandles(Canvas canvas) {
		RectF bounds = getBounds();
		float radius = ViewUtils.dpToPx(8, getContext());
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.FILL);
		float[] ends = new float[] { line().getX1(), line().getY1(), line().getX2(), line().getY2() };
		for (int i = 0; i < 2; i++) {
			RectF pt = new RectF(ends[2 * i], ends[2 * i + 1], ends[2 * i], ends[2 * i + 1]);
			toViewRect(pt);
			p.setColor(activeEnd == i + 1 ? HANDLE_COLOR_HIGHLIGHT : HANDLE_COLOR);
			canvas.drawCircle(pt.left - bounds.left, pt.top - bounds.top, radius, p);
		}
	}
}
