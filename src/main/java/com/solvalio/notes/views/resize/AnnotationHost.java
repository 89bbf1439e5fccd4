package com.solvalio.notes.views.resize;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.solvalio.android.pdf.annotations.AnnotationBase;
import com.solvalio.android.pdf.io.PageTransform;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.render.PdfPage;
import com.solvalio.viewer.PdfView;
import com.solvalio.viewer.views.annotation.AnnotationView;

/**
 * Base of the annotation tools and the on-page annotation editors. Turns touches on the page view
 * into page-unit coordinates and deltas, keeps them inside the page, and draws the content and
 * the handles.
 */
public class AnnotationHost extends AnnotationView implements AnnotationResize {

	protected static final int HANDLE_COLOR = Color.argb(160, 40, 90, 200);
	protected static final int HANDLE_COLOR_EDGE = Color.argb(80, 40, 90, 200);
	protected static final int HANDLE_COLOR_HIGHLIGHT = Color.argb(160, 250, 150, 30);

	/** Gesture start, in view pixels for tools */
	protected float startX, startY;
	/** Current gesture point */
	protected float currentX, currentY;
	/** Last touch point in page units; editors take their drag deltas from it */
	protected float lastX, lastY;
	/** Anchor point of a placed tool */
	protected float originX, originY;

	public AnnotationHost(Context context) {
		super(context);
	}

	public AnnotationHost(AnnotationBase annotation, View host) {
		super(annotation, host);
	}

	/** Entry point for a touch down forwarded by the touch handler */
	public void touchDown(MotionEvent event) {
		onTouchDown(event);
		onActionDown(event);
	}

	public void touchMove(MotionEvent event) {
		onMove(event);
	}

	public void touchUp(MotionEvent event) {
		onTouchUp(event);
		onActionUp(event);
	}

	public void onTouchDown(MotionEvent event) {
		PointF p = toPageCoords(event.getX(), event.getY());
		lastX = p.x;
		lastY = p.y;
	}

	/** Tools override this; editors leave it to pass the drag on */
	public void onMove(MotionEvent event) {
		onDrag(event);
	}

	/** Drag of an existing annotation: moves it by the page-unit delta, kept on the page */
	public void onDrag(MotionEvent event) {
		PointF p = toPageCoords(event.getX(), event.getY());
		float dx = moveCenterX(p.x - lastX);
		float dy = moveCenterY(p.y - lastY);
		lastX = p.x;
		lastY = p.y;
		resizeBy(dx, dy);
	}

	public void onTouchUp(MotionEvent event) {
	}

	/** Moves the annotation by the given page-unit delta */
	public void resizeBy(float dx, float dy) {
		RectF r = new RectF(annotation.getBounds());
		r.offset(dx, dy);
		annotation.setBoundsRect(r);
		requestLayout();
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawContent(canvas);
		drawHandles(canvas);
	}

	protected void drawContent(Canvas canvas) {
		super.onDraw(canvas);
	}

	protected void drawHandles(Canvas canvas) {
	}

	/** Bounds of the view in the overlay, before layout places it */
	public RectF getPictureBounds() {
		return super.getBounds();
	}

	@Override
	public RectF getBounds() {
		return getPictureBounds();
	}

	public PdfView getHost() {
		return getDocument();
	}

	/** Size of this view in its own pixels */
	public Rect getViewBounds() {
		RectF b = getBounds();
		return new Rect(0, 0, (int) b.width(), (int) b.height());
	}

	/** The visible (crop) area of the page in page units */
	public RectF getPageBounds() {
		PdfPage page = pageView.getPage();
		RectF crop = page.getCropBox();
		return new RectF(page.getCropLeft(), page.getBottomOffset(), page.getCropLeft()
				+ crop.width(), page.getBottomOffset() + crop.height());
	}

	/** Page to view mapping, the same as ViewUtils.fitRectToPage */
	private Matrix pageToView() {
		PdfPage page = pageView.getPage();
		PageTransform t = PdfValueUtils.rotatedBox(page.getRotation(), page.getCropBox().width(),
				page.getCropBox().height());
		t.transform.preTranslate(-page.getCropLeft(), -page.getBottomOffset());
		t.transform.postScale(getHost().getZoom(), getHost().getZoom());
		return t.transform;
	}

	private Matrix viewToPage() {
		Matrix inverse = new Matrix();
		pageToView().invert(inverse);
		return inverse;
	}

	public PointF toPageCoords(float x, float y) {
		float[] pt = new float[] { x, y };
		viewToPage().mapPoints(pt);
		return new PointF(pt[0], pt[1]);
	}

	public PointF toPage(PointF p) {
		return toPageCoords(p.x, p.y);
	}

	public RectF toPageRect(RectF r) {
		RectF out = new RectF(r);
		viewToPage().mapRect(out);
		return out;
	}

	/** Keeps a page-unit x on the page */
	public float toPageX(float x) {
		RectF page = getPageBounds();
		return Math.max(page.left, Math.min(page.right, x));
	}

	public float toPageY(float y) {
		RectF page = getPageBounds();
		return Math.max(page.top, Math.min(page.bottom, y));
	}

	/** Converts a view rectangle to page units, cut to the page */
	public RectF clampToPage(RectF viewRect) {
		RectF r = toPageRect(viewRect);
		r.set(toPageX(r.left), toPageY(r.top), toPageX(r.right), toPageY(r.bottom));
		return r;
	}

	/** Sets the annotation's page-unit bounds and lays this view out again */
	public void updateAnnotationBounds(RectF pageRect) {
		annotation.setBoundsRect(pageRect);
		requestLayout();
	}

	/** Turns a view-pixel size into page directions (rotation only, zoom kept) */
	public PointF toScreenSize(float w, float h) {
		Matrix m = new Matrix();
		m.setRotate(-pageView.getPage().getRotation());
		float[] v = new float[] { w, h };
		m.mapVectors(v);
		return new PointF(v[0], v[1]);
	}

	public float moveLeftEdge(float dx) {
		RectF b = annotation.getBounds();
		return Math.max(dx, getPageBounds().left - b.left);
	}

	public float moveRightEdge(float dx) {
		RectF b = annotation.getBounds();
		return Math.min(dx, getPageBounds().right - b.right);
	}

	public float moveTopEdge(float dy) {
		RectF b = annotation.getBounds();
		return Math.max(dy, getPageBounds().top - b.top);
	}

	public float moveBottomEdge(float dy) {
		RectF b = annotation.getBounds();
		return Math.min(dy, getPageBounds().bottom - b.bottom);
	}

	public float moveCenterX(float dx) {
		return dx < 0 ? moveLeftEdge(dx) : moveRightEdge(dx);
	}

	public float moveCenterY(float dy) {
		return dy < 0 ? moveTopEdge(dy) : moveBottomEdge(dy);
	}
}
