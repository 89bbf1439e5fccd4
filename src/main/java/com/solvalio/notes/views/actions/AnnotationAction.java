package com.solvalio.notes.views.actions;

import android.view.MotionEvent;

import com.solvalio.android.pdf.annotations.widgets.PdfAnnotation;
import com.solvalio.android.pdf.annotations.widgets.WidgetAnnotation;
import com.solvalio.viewer.views.PageView;
import com.solvalio.viewer.views.annotation.AnnotationView;

/**
 * Base view for form widget annotations; a long press or showing the contents
 * applies the edit.
 */
public abstract class AnnotationAction extends AnnotationView {

	public AnnotationAction(PdfAnnotation p_annot, PageView p_view) {
		super(p_annot, p_view);
	}

	/**
	 * Both a long press and showContents end here, so the two gestures behave alike.
	 */
	protected abstract void applyEdit();

	@Override
	public void onLongPress(MotionEvent event) {
		applyEdit();
	}

	/**
	 * Throws ClassCastException if the annotation is not a WidgetAnnotation.
	 */
	public WidgetAnnotation getWidgetAnnotation() {
		return (WidgetAnnotation)getAnnotation();
	}

	

	@Override
	public void showContents() {
		applyEdit();
	}
}
