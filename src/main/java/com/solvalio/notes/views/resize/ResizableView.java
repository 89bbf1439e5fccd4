/*
 * Lets the user move or resize an annotation by dragging one of nine handle regions drawn over it.
 * Touch down picks the region under the finger. Each drag turns finger motion in page units into
 * whole-box or per-edge deltas, and resizeBy writes them into the annotation bounds and then
 * requests layout and redraw. The active handle is the state shared by picking, dragging and
 * drawing, and touch up clears it. When isAspectLocked is true, corner drags keep the
 * width-to-height ratio and stay on the page.
 */
package com.solvalio.notes.views.resize;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.solvalio.android.pdf.annotations.AnnotationBase;
import com.solvalio.viewer.search.ViewUtils;

public class ResizableView extends AnnotationHost {

	/**
	 * Each handle is a direction: x of -1, 0 or 1 means left, middle or right, and y means top,
	 * middle or bottom. HANDLE_NONE lies outside that grid. activeHandle is only assigned these
	 * instances, so most checks compare with ==.
	 */
	protected static final Point HANDLE_NONE = new Point(3, 3);
	protected static final Point HANDLE_TOP = new Point(0, -1);
	protected static final Point HANDLE_TOP_RIGHT = new Point(1, -1);
	protected static final Point HANDLE_RIGHT = new Point(1, 0);
	protected static final Point HANDLE_BOTTOM_RIGHT = new Point(1, 1);
	protected static final Point HANDLE_BOTTOM = new Point(0, 1);
	protected static final Point HANDLE_BOTTOM_LEFT = new Point(-1, 1);
	protected static final Point HANDLE_LEFT = new Point(-1, 0);
	protected static final Point HANDLE_TOP_LEFT = new Point(-1, -1);
	protected static final Point HANDLE_CENTER = new Point(0, 0);

	/**
	 * Pending move of the whole box and of single edges, in page units. commitBounds adds them to
	 * the bounds and zeroes them, so they carry only one resizeBy call.
	 */
	private float offsetX = 0;
	private float offsetY = 0;
	private float deltaLeft = 0;
	private float deltaTop = 0;
	private float deltaRight = 0;
	private float deltaBottom = 0;
	
	protected Point activeHandle = HANDLE_NONE;
	/**
	 * Handle size in pixels from 20 dp, computed on first use; -1 means not yet computed.
	 */
	int handleSizePx = -1;

	public ResizableView(AnnotationBase annot, View hostView) {
		super(annot, hostView);
	}
	
	private void adjustDeltas(float dL, float dT, float dR, float dB) {
		deltaLeft += dL;
		deltaTop += dT;
		deltaRight += dR;
		deltaBottom += dB;
	}

	/**
	 * Handle width in view pixels: 50, or a quarter of the view width when the view is under 200
	 * wide. A 120-wide view gets 30.
	 */
	private float handleWidth() {
		if (getViewBounds().width() < 4 * 50f) {
			return getViewBounds().width() / 4;
		}

		return 50f;
	}

	/**
	 * Picks the handle region from the touch offset from the annotation's top-left, in page units,
	 * against handle and view sizes in the same units. Corners are tested first, then edges.
	 * Anything else becomes HANDLE_CENTER, including a touch exactly on a boundary or outside the
	 * box. With w = h = 300 and hw = hh = 50, (10, 10) gives TOP_LEFT, (150, 10) gives TOP and
	 * (150, 150) gives CENTER.
	 */
	private void chooseHandle(float x, float y) {
		// transform to the correct coordinate system before computing the
		// x and y delta
		PointF trans = toPageCoords(x, y);
		float dx = trans.x - annotation.getBounds().left;
		float dy = trans.y - annotation.getBounds().top;

		// convert the handle and view sizes to page units at the
		// current zoom level
		PointF handleSize = toScreenSize(handleWidth(), handleHeight());
		
		// Math.abs drops any sign from the conversion, and dividing by zoom puts the sizes in the
		// units of dx and dy.
		float hw = Math.abs(handleSize.x) * 1f / getHost().getZoom();
		float hh = Math.abs(handleSize.y) * 1f / getHost().getZoom();
		PointF screenSize = toScreenSize(getViewBounds().width(),
				getViewBounds().height());
		float w = Math.abs(screenSize.x) * 1f / getHost().getZoom();
		float h = Math.abs(screenSize.y) * 1f / getHost().getZoom();

		if (dx > 0 && dx < hw && dy > 0 && dy < hh)
			activeHandle = HANDLE_TOP_LEFT;
		else if (dx > 0 && dx < hw && dy > h - hh && dy < h)
			activeHandle = HANDLE_BOTTOM_LEFT;
		else if (dx > w - hw && dx < w && dy > 0 && dy < hh)
			activeHandle = HANDLE_TOP_RIGHT;
		else if (dx > w - hw && dx < w && dy > h - hh && dy < h)
			activeHandle = HANDLE_BOTTOM_RIGHT;
		else if (dx > hw && dx < w - hw && dy > 0 && dy < hh)
			activeHandle = HANDLE_TOP;
		else if (dx > 0 && dx < hw && dy > hh && dy < h - hh)
			activeHandle = HANDLE_LEFT;
		else if (dx > hw && dx < w - hw && dy > h - hh && dy < h)
			activeHandle = HANDLE_BOTTOM;
		else if (dx > w - hw && dx < w && dy > hh && dy < h - hh)
			activeHandle = HANDLE_RIGHT;
		else
			activeHandle = HANDLE_CENTER;
		
		postInvalidate();
	}

	private float handleHeight() {
		if (getViewBounds().height() < 4 * 50f) {
			return getViewBounds().height() / 4;
		}

		return 50f;
	}

	/**
	 * Free resize: the delta since the last event goes to the base class move method for each
	 * axis, and the returned values go through resizeBy.
	 */
	private void dragResize(MotionEvent event) {
		PointF page = toPageCoords(event.getX(), event.getY());
		float dx = page.x - lastX;
		float dy = page.y - lastY;

		lastX = page.x;
		lastY = page.y;

		float rdx;
		float rdy;

		if (activeHandle == HANDLE_TOP_RIGHT
				|| activeHandle == HANDLE_RIGHT
				|| activeHandle == HANDLE_BOTTOM_RIGHT) {
			rdx = moveRightEdge(dx);
		} else if (activeHandle == HANDLE_CENTER) {
			rdx = moveCenterX(dx);
		} else {
			// TOP and BOTTOM also land here, but resizeBy ignores dx for them.
			rdx = moveLeftEdge(dx);
		}

		if (activeHandle == HANDLE_TOP || activeHandle == HANDLE_TOP_RIGHT
				|| activeHandle == HANDLE_TOP_LEFT) {
			rdy = moveTopEdge(dy);
		} else if (activeHandle == HANDLE_CENTER) {
			rdy = moveCenterY(dy);
		} else {
			// LEFT and RIGHT also land here, and resizeBy ignores their dy.
			rdy = moveBottomEdge(dy);
		}

		resizeBy(rdx, rdy);
	}

	/**
	 * Applies the pending deltas to the bounds and clears them. Without an aspect lock, a moved
	 * edge stays at least one handle size from its opposite edge. For example, left 100, right
	 * 140, handle size 20 and deltaLeft 30 gives left = min(130, 120) = 120. A single resizeBy
	 * never moves both edges of a pair.
	 */
	private void commitBounds() {
		RectF f = new RectF(annotation.getBounds());

		float l = f.left + offsetX + deltaLeft;
		float t = f.top + offsetY + deltaTop;
		float r = f.right + offsetX + deltaRight;
		float b = f.bottom + offsetY + deltaBottom;

		if (!isAspectLocked()) {
			// don't let handles dragged by sides cross
			if (deltaLeft != 0) {
				l = Math.min(l, r - getHandleSize());
			} else if (deltaRight != 0) {
				r = Math.max(l + getHandleSize(), r);
			}

			if (deltaTop != 0) {
				t = Math.min(t, b - getHandleSize());
			} else if (deltaBottom != 0) {
				b = Math.max(t + getHandleSize(), b);
			}
		}

		f.set(l, t, r, b);
		annotation.setBoundsRect(f);

		offsetX = offsetY = 0f;
		deltaLeft = deltaTop = deltaRight = deltaBottom = 0f;
	}

	/**
	 * Corner drag that keeps the ratio. The axis of the longer side drives the motion and the
	 * other delta is derived from it. Both are then scaled down together if the box would leave
	 * the page or shrink below one handle size. For a 200 by 100 box, dx = 10 gives dy = 5.
	 */
	private void dragKeepAspect(MotionEvent event) {
		PointF page = toPageCoords(event.getX(), event.getY());
		float dx = page.x - lastX;
		float dy = page.y - lastY;

		float w = annotation.getBounds().width();
		float h = annotation.getBounds().height();

		float aspectRatio = w / h;

		if (aspectRatio > 1) {
			// landscape
			dy = 1f*dx / aspectRatio;

			if (activeHandle == HANDLE_TOP_RIGHT
					|| activeHandle == HANDLE_BOTTOM_LEFT) {
				// Top-right and bottom-left grow in opposite directions on the two axes, so on
				// TOP_RIGHT the same dx = 10 gives dy = -5.
				dy *= -1;
			}
		} else {
			// portrait
			dx = dy * aspectRatio;

			if (activeHandle == HANDLE_TOP_RIGHT
					|| activeHandle == HANDLE_BOTTOM_LEFT) {
				dx *= -1;
			}
		}

		// mock is the delta the page allows: right-side handles stop at the page's right edge, the
		// others at its left edge.
		float mock;
		if (activeHandle == HANDLE_TOP_RIGHT
				|| activeHandle == HANDLE_BOTTOM_RIGHT) {
			RectF pageBounds = getPageBounds();
			RectF actualPos = new RectF(annotation.getBounds());
			if (actualPos.right + dx > pageBounds.right) {
				mock = pageBounds.right - actualPos.right;
			} else {
				mock = dx;
			}
		} else {
			RectF pageBounds = getPageBounds();
			RectF actualPos = new RectF(annotation.getBounds());
			if (actualPos.left + dx < pageBounds.left) {
				mock = pageBounds.left - actualPos.left;
			} else {
				mock = dx;
			}
		}

		// Cutting dx cuts dy by the same factor, so the ratio holds.
		if (mock != dx) {
			dy = dy * (mock / dx);
			dx = mock;
		}

		// Vertical limit: top handles stop at the page top, the others at the page bottom, and dx
		// is rescaled to match.
		if (activeHandle == HANDLE_TOP_RIGHT
				|| activeHandle == HANDLE_TOP_LEFT) {
			RectF pageBounds = getPageBounds();
			RectF actualPos = new RectF(annotation.getBounds());
			if (actualPos.top + dy < pageBounds.top) {
				mock = pageBounds.top - actualPos.top;
			} else {
				mock = dy;
			}

		} else {
			RectF pageBounds = getPageBounds();
			RectF actualPos = new RectF(annotation.getBounds());
			if (actualPos.bottom + dy > pageBounds.bottom) {
				mock = pageBounds.bottom - actualPos.bottom;
			} else {
				mock = dy;
			}
		}

		if (mock != dy) {
			dx = dx * (mock / dy);
			dy = mock;
		}

		// Keeps the box at least one handle size wide and tall when a corner moves inward. With
		// width 30, handle size 20 and dx = -15 on a right corner, dx becomes min(20 - 30, 0) =
		// -10 and dy is scaled by 10/15.
		if (dx != 0 && dy != 0) {
			if (activeHandle == HANDLE_TOP_RIGHT
					|| activeHandle == HANDLE_BOTTOM_RIGHT) {
				if (dx < 0 && annotation.getBounds().width() + dx < getHandleSize()) {
					mock = Math.min(getHandleSize() - annotation.getBounds().width(),
							0);
					dy = dy / dx * mock;
					dx = mock;
				}
			} else {
				if (dx > 0 && annotation.getBounds().width() - dx < getHandleSize()) {
					mock = Math.max(annotation.getBounds().width()
							- getHandleSize(), 0);
					dy = dy / dx * mock;
					dx = mock;
				}
			}

			if (activeHandle == HANDLE_TOP_RIGHT
					|| activeHandle == HANDLE_TOP_LEFT) {
				if (dy > 0 && annotation.getBounds().height() - dy < getHandleSize()) {
					mock = Math.max(annotation.getBounds().height()
							- getHandleSize(), 0);
					dx = dx / dy * mock;
					dy = mock;
				}
			} else {
				if (dy < 0 && annotation.getBounds().height() + dy < getHandleSize()) {
					mock = Math.min(getHandleSize() - annotation.getBounds().height(),
							0);
					dx = dx / dy * mock;
					dy = mock;
				}
			}
		}

		// The last position is the raw touch point, so motion blocked at a page edge is not
		// replayed on the next event.
		lastX = page.x;
		lastY = page.y;

		resizeBy(dx, dy);
	}

	private float getHandleSize() {
		if (handleSizePx == -1) {
			handleSizePx = ViewUtils.dpToPx(20, getContext());
		}

		return handleSizePx;
	}

	/**
	 * Routes the delta by handle: center moves the whole box, a corner moves one horizontal and
	 * one vertical edge, and an edge handle moves one edge. With HANDLE_NONE nothing accumulates,
	 * but the bounds are still committed.
	 */
	@Override
	public void resizeBy(float dx, float dy) {
		if (activeHandle == HANDLE_CENTER) {
			offsetX += dx;
			offsetY += dy;
		} else if (activeHandle == HANDLE_TOP_LEFT) {
			adjustDeltas(dx, dy, 0, 0);
		} else if (activeHandle == HANDLE_BOTTOM_LEFT) {
			adjustDeltas(dx, 0, 0, dy);
		} else if (activeHandle == HANDLE_TOP_RIGHT) {
			adjustDeltas(0, dy, dx, 0);
		} else if (activeHandle == HANDLE_BOTTOM_RIGHT) {
			adjustDeltas(0, 0, dx, dy);
		} else if (activeHandle == HANDLE_TOP) {
			adjustDeltas(0, dy, 0, 0);
		} else if (activeHandle == HANDLE_LEFT) {
			adjustDeltas(dx, 0, 0, 0);
		} else if (activeHandle == HANDLE_BOTTOM) {
			adjustDeltas(0, 0, 0, dy);
		} else if (activeHandle == HANDLE_RIGHT) {
			adjustDeltas(0, 0, dx, 0);
		}

		commitBounds();
		requestLayout();
		postInvalidate();
	}

	@Override
	protected void drawHandles(Canvas canvas) {
		// Corners use HANDLE_COLOR, edge strips HANDLE_COLOR_EDGE and the active region
		// HANDLE_COLOR_HIGHLIGHT. The center is only filled while it is active.
		Paint p = new Paint();
		p.setStrokeWidth(1f);
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		
		final float hw = handleWidth();
		final float hh = handleHeight();

		p.setColor(HANDLE_COLOR);
		Rect b = getViewBounds();
		// A copy is rotated so the field stays in page terms. Checks below use equals because the
		// copy is a new object.
		Point activeHandle = new Point(this.activeHandle.x, this.activeHandle.y);

		int rotation = pageView.getPage().getRotation();
		// On a rotated page the direction is turned by the page rotation to find the on-screen
		// side to highlight. At 90 degrees, TOP (0, -1) maps to (1, 0), which is RIGHT. Rounding
		// clears floating-point noise.
		if (!activeHandle.equals(HANDLE_CENTER) && (rotation % 360) != 0) {		
			Matrix m = new Matrix();
			m.setRotate(rotation);		
			
			float pt[] = new float[] {activeHandle.x, activeHandle.y};
			m.mapPoints(pt);
			
			activeHandle.set(Math.round(pt[0]), Math.round(pt[1]));			
		}

		// BEGIN TOP_LEFT
		if (activeHandle.equals(HANDLE_TOP_LEFT)) {			
			// The normal color is restored so the regions drawn after this one are not
			// highlighted.
			p.setColor(HANDLE_COLOR_HIGHLIGHT);
			canvas.drawRect(new RectF(0, 0, hw, hh), p);
			p.setColor(HANDLE_COLOR);
		} else {
			canvas.drawRect(new RectF(0, 0, hw, hh), p);
		}

		// BEGIN BOTTOM_LEFT
		if (activeHandle.equals(HANDLE_BOTTOM_LEFT)) {
			p.setColor(HANDLE_COLOR_HIGHLIGHT);
			canvas.drawRect(new RectF(0, b.height() - hh, hw, b.height()), p);
			p.setColor(HANDLE_COLOR);
		} else {
			canvas.drawRect(new RectF(0, b.height() - hh, hw, b.height()), p);
		}

		// BEGIN TOP_RIGHT
		if (activeHandle.equals(HANDLE_TOP_RIGHT)) {
			p.setColor(HANDLE_COLOR_HIGHLIGHT);
			canvas.drawRect(new RectF(b.width() - hw, 0, b.width(), hh), p);
			p.setColor(HANDLE_COLOR);
		} else {
			canvas.drawRect(new RectF(b.width() - hw, 0, b.width(), hh), p);
		}

		// BEGIN BOTTOM_RIGHT
		if (activeHandle.equals(HANDLE_BOTTOM_RIGHT)) {
			p.setColor(HANDLE_COLOR_HIGHLIGHT);
			canvas.drawRect(new RectF(b.width() - hw, b.height() - hh, b.width(), b.height()), p);
			p.setColor(HANDLE_COLOR);
		} else {
			canvas.drawRect(new RectF(b.width() - hw, b.height() - hh, b.width(), b.height()), p);
		}

		// BEGIN EDGE TOP
		p.setColor(HANDLE_COLOR_EDGE);
		if (activeHandle.equals(HANDLE_TOP)) {
			p.setColor(HANDLE_COLOR_HIGHLIGHT);
			canvas.drawRect(new RectF(hw, 0, b.width() - hw, hh), p);
			p.setColor(HANDLE_COLOR_EDGE);
		} else {
			canvas.drawRect(new RectF(hw, 0, b.width() - hw, hh), p);
		}

		// BEGIN EDGE LEFT
		if (activeHandle.equals(HANDLE_LEFT)) {
			p.setColor(HANDLE_COLOR_HIGHLIGHT);
			canvas.drawRect(new RectF(0, hh, hw, b.height() - hh), p);
			p.setColor(HANDLE_COLOR_EDGE);
		} else {
			canvas.drawRect(new RectF(0, hh, hw, b.height() - hh), p);
		}

		// BEGIN EDGE BOTTOM
		if (activeHandle.equals(HANDLE_BOTTOM)) {
			p.setColor(HANDLE_COLOR_HIGHLIGHT);
			canvas.drawRect(new RectF(hw, b.height() - hh, b.width() - hw, b.height()), p);
			p.setColor(HANDLE_COLOR_EDGE);
		} else {
			canvas.drawRect(new RectF(hw, b.height() - hh, b.width() - hw, b.height()), p);
		}

		// BEGIN EDGE RIGHT
		if (activeHandle.equals(HANDLE_RIGHT)) {
			p.setColor(HANDLE_COLOR_HIGHLIGHT);
			canvas.drawRect(new RectF(b.width() - hw, hh, b.width(), b.height() - hh), p);
			p.setColor(HANDLE_COLOR_EDGE);
		} else {
			canvas.drawRect(new RectF(b.width() - hw, hh, b.width(), b.height() - hh), p);
		}

		// BEGIN CENTER
		if (activeHandle.equals(HANDLE_CENTER)) {
			p.setColor(HANDLE_COLOR_HIGHLIGHT);
			canvas.drawRect(new RectF(hw, hh, b.width() - hw, b.height() - hh), p);
		}
	}

	@Override
	public void onDrag(MotionEvent event) {
		// With the aspect locked, every handle except the four edges and center takes the
		// ratio-keeping path.
		if (isAspectLocked()
				&& (activeHandle != HANDLE_TOP && activeHandle != HANDLE_RIGHT
						&& activeHandle != HANDLE_BOTTOM
						&& activeHandle != HANDLE_LEFT && activeHandle != HANDLE_CENTER)) {
			dragKeepAspect(event);
		} else {
			dragResize(event);
		}
	}

	@Override
	public void onTouchDown(MotionEvent event) {
		super.onTouchDown(event);
		chooseHandle(event.getX(), event.getY());
	}

	@Override
	public void onTouchUp(MotionEvent event) {
		super.onTouchUp(event);

		// Clearing the handle removes the highlight on redraw, and resizeBy ignores deltas until
		// the next touch down.
		activeHandle = HANDLE_NONE;
		postInvalidate();
	}
	
	/**
	 * Returns false here. A subclass returning true sends corner drags through dragKeepAspect and
	 * drops the crossing clamp in commitBounds.
	 */
	protected boolean isAspectLocked() {
		return false;
	}
}
