/*
 * Sizes an annotation view by passing the annotation rectangle and padding to
 * ViewUtils.inflateRectToPage, then shifting it by the page view's left edge. The base class
 * measures the view from these bounds.
 */
package com.solvalio.viewer.views.annotation.bounds;

import android.graphics.RectF;

import com.solvalio.android.pdf.annotations.widgets.PdfAnnotation;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.viewer.views.PageView;
import com.solvalio.viewer.views.annotation.AnnotationView;

/**
 * Annotation view whose bounds are the annotation rectangle fitted to the page
 * and inflated by the padding.
 */
public class BoundsAnnotationView extends AnnotationView {

	public BoundsAnnotationView(PdfAnnotation annotation, PageView pageView) {
		super(annotation, pageView);
	}

	@Override
	public RectF getBounds() {
		RectF bounds;
		// With no annotation, page view or page, an empty rectangle gives the view zero size.
		if (annotation == null || pageView == null || pageView.getPage() == null) {
			return new RectF();
		}

		bounds = new RectF(annotation.getBounds());
		// Padding goes into the fitting call here rather than being added afterwards.
		ViewUtils.inflateRectToPage(bounds, pageView.getPage(), getDocument(), padding);
		// Only x is shifted; getHitRect adds the page view's top itself.
		bounds.offset(pageView.getLeft(), 0);
		return bounds;
	}

}
