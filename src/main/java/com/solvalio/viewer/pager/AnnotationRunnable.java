package com.solvalio.viewer.pager;

import com.solvalio.android.pdf.annotations.widgets.WidgetAnnotation;

/**
 * Runs on its own thread: the mouse-enter and mouse-down events fire before the focus script runs.
 */
class AnnotationRunnable implements Runnable {
	private final WidgetAnnotation widgetAnnot;
	final TouchHandler touchHandler;

	AnnotationRunnable(TouchHandler touchHandler, WidgetAnnotation widgetAnnot) {
		this.touchHandler = touchHandler;
		this.widgetAnnot = widgetAnnot;
	}

	@Override
	public void run() {
		widgetAnnot.fireMouseEnter(Boolean.FALSE, Boolean.FALSE);
		widgetAnnot.fireMouseDown(Boolean.FALSE, Boolean.FALSE);

		widgetAnnot.runMouseDownScript();
	}
}
