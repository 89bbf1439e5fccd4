package com.solvalio.viewer.views.annotation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solvalio.android.pdf.annotations.AnnotationBase;
import com.solvalio.android.pdf.annotations.widgets.PdfAnnotation;
import com.solvalio.android.pdf.io.PageTransform;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.render.PdfPage;
import com.solvalio.android.util.StringProvider;
import com.solvalio.viewer.PdfView;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.viewer.views.PageView;

/**
 * View drawn over one annotation on a page, outlined with a dashed one-pixel rectangle; subclasses
 * fill in touch handling.
 */
public class AnnotationView extends View {
	/**
	 * Underlying annotation being represented by this view
	 */
	protected PdfAnnotation annotation;
	/**
	 * Padding, in view coordinates, added around the annotation bounds
	 */
	protected static int padding = 3;

	/**
	 * Page view that hosts this annotation view
	 */
	protected PageView pageView;
	private Paint paint;

	/**
	 * Creates a view without an annotation or page view
	 */
	public AnnotationView(Context ctx) {
		super(ctx);
		paint = new Paint();
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);

		// Dashes are 4 pixels drawn, 2 pixels skipped.
		PathEffect effect = new DashPathEffect(new float[] { 4, 2 }, 0);
		paint.setPathEffect(effect);
	}

	/**
	 * The annotation must be a PdfAnnotation and the parent a PageView, or the casts throw
	 * ClassCastException.
	 */
	public AnnotationView(AnnotationBase annotation, View parent) {
		super(parent.getContext());

		this.annotation = (PdfAnnotation) annotation;

		this.pageView = (PageView) parent;
		
		paint = new Paint();
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);

		PathEffect effect = new DashPathEffect(new float[] { 4, 2 }, 0);
		paint.setPathEffect(effect);
	}

	public void removeFromParent() {
		if (getParent() != null) {
			ViewGroup parent = (ViewGroup) getParent();
			parent.removeView(this);
		}
	}

	public void onActionDown(MotionEvent e) {

	}

	public void onActionMove(MotionEvent e) {

	}

	/**
	 * The annotation is removed from the page first, then this view from its parent if still
	 * attached.
	 */
	public void delete() {
		pageView.removeAnnotation(annotation);
		if (getParent() != null) {
			ViewGroup parent = (ViewGroup) getParent();
			parent.removeView(this);
		}
	}

	public void onActionUp(MotionEvent e) {

	}

	/**
	 * The crop offset is applied to the point before the rotation transform (preTranslate), and
	 * the result is then scaled by the viewer zoom.
	 */
	protected PointF toPagePoint(float x, float y) {
		PdfPage pdfPage = pageView.getPage();
		PageTransform transform = PdfValueUtils
				.rotatedBox(pdfPage.getRotation(), pdfPage.getCropBox()
						.width(), pdfPage.getCropBox().height());
		transform.transform.preTranslate(-pdfPage.getCropLeft(),
				-pdfPage.getBottomOffset());
		float[] pt = new float[] { x, y };
		transform.transform.mapPoints(pt);

		float zoom = pageView.getPdfView().getZoom();

		return new PointF(pt[0] * zoom, pt[1] * zoom);
	}

	/**
	 * Only x is shifted by the page view's left edge; y stays relative to the page.
	 */
	protected void toViewRect(RectF rf) {
		ViewUtils.fitRectToPage(rf, pageView.getPage(), getDocument());
		rf.offset(pageView.getLeft(), 0);
	}

	public void onTap(MotionEvent e) {
		showContents();
	}

	public void onLongPress(MotionEvent e) {
	}

	/** A double tap acts as a tap unless a subclass handles it otherwise. */
	public void handleDoubleTap(MotionEvent e) {
		onTap(e);
	}

	/** Shows the contents of the annotation in a toast, or hands this view to the layout callback */
	public void showContents() {
		// With no layout callback the contents go to a toast, and blank contents show the
		// "nocontents" string in parentheses.
		AnnotationCallback tier = pageView.getPdfView().getLayout();
		if (tier == null) {
			String toastContents = getAnnotation().getContents();
			if (ViewUtils.isBlank(toastContents))
				toastContents = "("
						+ StringProvider.getString("nocontents")
						+ ")";

			ViewUtils.showShortToast(pageView.getPdfView().getActivity(), toastContents);
		} else {
			tier.onAnnotation(this);
		}
	}

	/**
	 * Determine and return the bounds of the view in view coordinates
	 * 
	 * @return the padded bounds, or an empty rectangle when there is no annotation or page
	 */
	public RectF getBounds() {
		RectF bounds;
		if (annotation == null || pageView == null || pageView.getPage() == null) {
			return new RectF();
		}

		bounds = new RectF(annotation.getBounds());
		toViewRect(bounds);

		// With padding 3, a fitted rect from 10 to 50 becomes 7 to 53, so the width is 46.
		bounds.set(bounds.left - padding, bounds.top - padding, bounds.right
				+ padding, bounds.bottom + padding);
		return bounds;
	}

	public Rect getHitRect() {
		RectF bounds = getBounds();
		// getBounds offsets only x, so the page view's top is added here; the extra 2 on each side
		// widens the touch area beyond the padding.
		int offset = pageView.getTop();
		return new Rect((int) bounds.left - 2,
				(int) bounds.top - 2 + offset, (int) bounds.right + 2,
				(int) bounds.bottom + 2 + offset);
	}

	public Rect getDrawingBounds() {
		Rect r = new Rect();
		this.getDrawingRect(r);
		return r;
	}

	public AnnotationBase getAnnotation() {
		return annotation;
	}

	public PageView getPageView() {
		return pageView;
	}

	public PdfView getDocument() {
		return pageView.getPdfView();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The inset of 1 keeps the 1-pixel stroke inside the view so no edge is clipped.
		canvas.drawRect(1, 1, getDrawingBounds().width() - 1,
				getDrawingBounds().height() - 1, paint);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// The width and height of this view are determined by the bounds of the
		// annotation
		RectF bounds = getBounds();
		// Measure specs are ignored; size comes from the bounds, truncated to whole pixels.
		setMeasuredDimension((int) bounds.width(), (int) bounds.height());
	}

}
