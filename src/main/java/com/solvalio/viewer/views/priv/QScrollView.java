/*
 * Scroll view for the PDF viewer that scales its drawing around a pivot while zoomed, clamps
 * scrolling to its first child and reports scroll changes to the viewer's scroll host. setPivot
 * starts a zoom at scale 1, setZoom changes the scale and invalidates the host, and resetZoom ends
 * it. Scrolling with a child, touch interception and setZoom all reach the viewer, so setViewer
 * must come first. Touches go to the annotation manager first, and only those it leaves alone may
 * start a scroll.
 */
package com.solvalio.viewer.views.priv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solvalio.viewer.pager.PdfViewerController;
import com.solvalio.viewer.views.annotation.AnnotationView;

import java.util.List;

public class QScrollView extends TwoDScrollView {
	protected PdfViewerController viewer;
	protected float zoom, pivotX, pivotY;
	protected Bitmap snapshot = null;
	protected boolean zoomed = false;
	protected Matrix matrix = new Matrix();
	private boolean touchEnabled = true;
	private boolean programmatic = false;
	private boolean clamp = true;

	public void resetZoom() {
		this.zoomed = false;
		this.snapshot = null;
	}

	public void setZoom(float z) {
		zoom = z;
		viewer.getHost().invalidate();
	}

	public void setPivot(float px, float py) {
		this.pivotX = px;
		this.pivotY = py;
		this.zoom = 1;
		zoomed = true;
	}

	public QScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setVerticalScrollBarEnabled(true);
		this.setHorizontalScrollBarEnabled(true);

		this.setHorizontalFadingEdgeEnabled(false);
		this.setVerticalFadingEdgeEnabled(false);
	}
	
	/**
	 * Marks the scroll as programmatic only while scrollTo runs, so the page-number update it
	 * triggers knows its source.
	 */
	public void scrollQuietly(int x, int y){
		programmatic = true;
		this.scrollTo(x, y);
		programmatic = false;
	}

	public QScrollView(Context context) {
		super(context);
		this.setVerticalScrollBarEnabled(true);
		this.setHorizontalScrollBarEnabled(true);

		this.setHorizontalFadingEdgeEnabled(false);
		this.setVerticalFadingEdgeEnabled(false);
	}

	public void setViewer(PdfViewerController viewer) {
		this.viewer = viewer;
	}
	
	public void setClamp(boolean clamp){
		this.clamp = clamp;
	}

	@Override
	protected boolean shouldIntercept(MotionEvent e) {
		if (!touchEnabled){
			return false;
		}
				
		if (e != null) {
			// The annotation manager judges the touch against the view under it; a touch it claims
			// is never intercepted for scrolling.
			View hostView = viewer.getScrollHost().viewAt(e.getX(), e.getY());
			boolean shouldScroll = !viewer.getAnnotationManager().shouldIntercept(e,
					hostView);
			if (shouldScroll)
				return super.shouldIntercept(e);
			else
				return false;
		} else {
			return super.shouldIntercept(e);
		}
	}

	public float getZoom() {
		return zoom;
	}

	public boolean isZoomed() {
		return zoomed;
	}

	public void refresh() {
		// Re-measures and re-lays out at the current size and position, then posts a RefreshTask
		// to run later.
		this.measure(this.getWidth(), this.getHeight());

		this.layout(this.getLeft(), this.getTop(), this.getRight(),
				this.getBottom());

		this.post(new RefreshTask(this));
	}

	@Override
	public void draw(Canvas canvas) {
		if (zoomed) {
			this.matrix.reset();
			// Translate so that zooming happens around the pivot point
			float y = -getScrollY() * zoom + pivotY - zoom * pivotY + canvas.getClipBounds().top;
			float x = -getScrollX() * zoom + pivotX - zoom * pivotX  	+ canvas.getClipBounds().left;
			this.matrix.preTranslate(x,y);

			this.matrix.preScale(zoom, zoom);

			canvas.concat(matrix);
			super.draw(canvas);
		} else
			super.draw(canvas);
		
		
	}

	@Override
	public void scrollTo(int distX, int distY) {
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			// Clamping compares the viewport inside the padding with the child's size.
			if (clamp){
				distX = clampScroll(
						distX,
						getWidth() - getPaddingRight() - getPaddingLeft(),
						child.getWidth());
				distY = clampScroll(
						distY,
						getHeight() - getPaddingBottom() - getPaddingTop(),
						child.getHeight());
			}

			// Only an actual change scrolls and updates the page number, passing whether the
			// scroll came from scrollQuietly.
			if (distX != getScrollX() || distY != getScrollY()) {
				super.scrollTo(distX, distY);
				viewer.getScrollHost().updatePageNumber(programmatic);
			}
			
			// Annotation views are re-laid out on every call, even when the clamped position is
			// unchanged.
			List<AnnotationView> annotations = viewer.getPageManager().getAnnotationViews();
			for (AnnotationView annotationView : annotations){
				annotationView.requestLayout();
			}
		}
	}
}
