package com.solvalio.viewer.pager;

import android.os.AsyncTask;

import com.solvalio.android.pdf.annotations.widgets.PdfAnnotation;
import com.solvalio.android.pdf.annotations.widgets.WidgetAnnotation;

/**
 * Fires a widget's mouse-up and mouse-exit events off the UI thread, then shows its actions on
 * the UI thread.
 */
class AnnotationTask extends AsyncTask {
	private final PdfAnnotation pdfAnnotation;
	final TouchHandler touchHandler;

	AnnotationTask(TouchHandler touchHandler, PdfAnnotation pdfAnnotation) {
		this.touchHandler = touchHandler;
		this.pdfAnnotation = pdfAnnotation;
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		// Only started for widgets by runAnnotationTask, so the cast holds.
		WidgetAnnotation wfa = (WidgetAnnotation) pdfAnnotation;
		wfa.fireMouseUp(Boolean.FALSE, Boolean.FALSE);
		wfa.fireMouseExit(Boolean.FALSE, Boolean.FALSE);

		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		touchHandler.applyAnnotation(pdfAnnotation);
	}
}
