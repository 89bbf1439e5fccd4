/*
 * Places an icon annotation. createAnnotation makes a TextAnnotation at the clamped touch point,
 * and onMove moves its origin with the finger while keeping the icon inside the page bounds.
 * finishAnnotation adds the annotation, marks it flagged, and opens the options dialog for its
 * view. getBounds and onDraw size and draw this view around the icon using the document zoom and
 * the padding.
 */
package com.solvalio.notes.views.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.solvalio.android.pdf.annotations.AnnotationBase;
import com.solvalio.android.pdf.annotations.widgets.TextAnnotation;
import com.solvalio.notes.defaults.NoteIconDefaults;
import com.solvalio.notes.factory.DialogFactory;
import com.solvalio.notes.views.resize.AnnotationHost;
import com.solvalio.viewer.search.ViewUtils;

public class StampTool extends ResizableTool {
	public StampTool(Context context) {
		super(context);
		
		// Only colour and opacity come from NoteIconDefaults.
		color = NoteIconDefaults.color;
		opacity = NoteIconDefaults.opacity;
	}

	@Override
	public void onMove(MotionEvent event) {
		// The finger sets the icon's top-left corner; the icon keeps its size and is only moved.
		PointF pt = toPageCoords(event.getX(), event.getY());
		
		float x = pt.x;
		float y = pt.y;
		
		RectF bounds = new RectF(x,y,
							(x + ((TextAnnotation)annotation).getIconWidth()),
							((TextAnnotation)annotation).getIconHeight() + y);
		
		RectF pageBounds = getPageBounds();
		// The icon is shifted, not clipped: with a page right edge of 600, a 24-wide icon at x 590
		// reaches 614, is shifted by -14, and ends at left 576.
		if (bounds.left < pageBounds.left)
			bounds.offset(pageBounds.left - bounds.left, 0);
		else if (bounds.right > pageBounds.right)
			bounds.offset(pageBounds.right - bounds.right, 0);
		
		if (bounds.top < pageBounds.top)
			bounds.offset(0, pageBounds.top - bounds.top);
		else if (bounds.bottom > pageBounds.bottom)
			bounds.offset(0, pageBounds.bottom - bounds.bottom);
		
		((TextAnnotation)annotation).setOrigin(bounds.left, bounds.top);
		
		requestLayout();
		postInvalidate();
	}
	
	@Override
	protected AnnotationBase createAnnotation(PointF point) {
		newAnnotationObject();
		
		float x = point.x;
		float y = point.y;
		
		x = Math.max(0, x);
		y = Math.max(0, y);
		
		RectF rect = clampToPage(new RectF(x,y,x,y));
		((TextAnnotation)annotation).setOrigin(rect.left, rect.top);
		
		startX = x;
		startY = y;
		
		return annotation;
	}
	
	@Override
	protected boolean replaceWithNewTool() {
		if (NoteIconDefaults.hidden) {
			((DialogFactory)getDocument()).configureTool(new StampTool(getContext()));
			return true;
		}
		
		return false;
	}
	
	@Override
	protected void finishAnnotation() {
		// Unlike the base version, the view is looked up and its dialog shown whether or not a
		// replacement tool was configured.
		if (!replaceWithNewTool())
			((DialogFactory)getDocument()).release();
		
		pageView.addAnnotation((AnnotationBase) annotation);
		
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}

		((TextAnnotation)annotation).setFlagged(true);
        // The flag is set before this lookup, so the view is found for an annotation that is
        // already flagged.
        AnnotationHost d = (AnnotationHost) getDocument().annotationViewAt(annotation, pageView.getPage().getPageIndex());
        ((DialogFactory)getDocument()).createPageDialogWithOptions(d, true).show();
	}

	@Override
	protected void newAnnotationObject() {
		annotation = new TextAnnotation(0f);
		annotation.setAnnotationColor(color);
		annotation.setOpacity(opacity);
	}
	
	@Override
	public RectF getBounds() {
		// Returns an empty rect before the annotation or page exists, so layout can run before
		// startAt.
		if (annotation == null || pageView == null || pageView.getPage() == null)
			return new RectF();
		
		RectF bounds = new RectF(annotation.getBounds());
		// The annotation bounds are inflated by the padding to page-view size, then shifted by the
		// page view's left as in the other tools.
		ViewUtils.inflateRectToPage(bounds, pageView.getPage(), getDocument(), padding);
		
		bounds.offset(pageView.getLeft(), 0);
		return bounds;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The annotation is used without a null check, so drawing needs createAnnotation to have
		// run; unlike the base onDraw, no rotation is applied and the scale includes computeScale.
		if (annotation.getPicture() != null) {
			canvas.translate(padding, padding);
			canvas.scale(getDocument().getZoom() * ViewUtils.computeScale(getDocument()), getDocument().getZoom() * ViewUtils.computeScale(getDocument()));
			canvas.drawPicture(annotation.getPicture());
		}
	}
}
