package com.solvalio.viewer.pager;

import com.solvalio.android.pdf.annotations.widgets.WidgetAnnotation;

/**
 * Runs on its own thread; the state is updated before the mouse-down script runs.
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
		widgetAnnot.updateState(Boolean.FALSE, Boolean.FALSE);
		widgetAnnot.rebuildState(Boolean.FALSE, Boolean.FALSE);

		widgetAnnot.runMouseDownScript();
	}
}
