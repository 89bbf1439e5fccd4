/*
 * Base for tools that build one annotation on a page. A caller runs startAt with the touch point
 * and page view, and a subclass's createAnnotation builds the annotation. Touch callbacks reshape
 * it until onActionUp calls finishAnnotation. That method adds the annotation to the page view and
 * removes this view from its parent. It then either releases the dialog factory or, when
 * replaceWithNewTool returns true, leaves a fresh tool configured. onDraw replays the annotation's
 * picture under the document zoom.
 */
package com.solvalio.notes.views.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.solvalio.android.pdf.annotations.AnnotationBase;
import com.solvalio.android.pdf.annotations.widgets.PdfAnnotation;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.notes.factory.DialogFactory;
import com.solvalio.notes.views.resize.AnnotationHost;
import com.solvalio.viewer.views.PageView;

public abstract class AnnotationTool extends AnnotationHost {

	/**
	 * Style values that each subclass constructor copies from its defaults class; they are applied
	 * when the annotation object is made.
	 */
	protected float strokeWidth;
	protected int color;
	protected boolean locked;
	protected int fillColor;
	protected boolean filled;
	protected int opacity;

	public AnnotationTool(Context context) {
		super(context);
	}

	private void drawAnnotation(Canvas canvas, Picture picture) {
		if (picture == null)
			return;

		// The order matters: the padding shift comes first so the picture starts inside the view
		// margin, then the zoom, then the page rotation transform sized to the annotation's width
		// and height.
		float zoom = getDocument().getZoom();
		canvas.translate(padding, padding);
		canvas.scale(zoom, zoom);
		canvas.concat(
			PdfValueUtils.rotatedBox(pageView.getPage().getRotation(),
					annotation.getBounds().width(),
					annotation.getBounds().height()).transform);
		canvas.drawPicture(picture);
	}

	@Override
	protected void drawContent(Canvas canvas) {
		// NO DRAWING WILL OCCUR IN THIS METHOD
	}

	public void startAt(PointF point, PageView pageView) {
		this.pageView = pageView;
		annotation = (PdfAnnotation) createAnnotation(point);
		// The current point starts at the new annotation's top-left corner.
		currentX = annotation.getBounds().left;
		currentY = annotation.getBounds().top;
	}

	protected abstract AnnotationBase createAnnotation(PointF point);

	@Override
	public void onActionUp(MotionEvent event) {
		finishAnnotation();
	}

	@Override
	public void onTap(MotionEvent event) {
		// Taps are ignored
	}
	
	protected boolean replaceWithNewTool() {
		return false;
	}
	
	protected void finishAnnotation() {
		// replaceWithNewTool is asked first; when it installs a fresh tool, the factory is not
		// released and the new annotation's view is not looked up.
		boolean replaced = replaceWithNewTool();
		if (!replaced)
			((DialogFactory)getDocument()).release();
		
		pageView.addAnnotation((AnnotationBase) annotation);
		if (getParent() != null)
			((ViewGroup) getParent()).removeView(this);
		
		if (!replaced)
			getDocument().annotationViewAt(annotation, pageView.getPage().getPageIndex());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The annotation is null until startAt runs, so nothing but the base content is drawn
		// before then.
		if (annotation != null)
			drawAnnotation(canvas, annotation.getPicture());
	}
}
