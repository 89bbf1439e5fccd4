/*
 * Keeps the annotation view currently shown over the pages. findOrCreateView reuses a view whose
 * annotation equals the given one, or asks the host to build one, adds it to the scroll host's
 * container and records it. Recording a new view first detaches the old ones, so at most one view
 * is held at a time.
 */
package com.solvalio.viewer.pager;

import com.solvalio.android.pdf.annotations.widgets.PdfAnnotation;
import com.solvalio.viewer.views.PageView;
import com.solvalio.viewer.views.annotation.AnnotationView;

import java.util.Vector;

public class AnnotationViewManager {

	protected Vector<AnnotationView> annotationViews;

	protected PdfViewerController host;

	public AnnotationViewManager(PdfViewerController host) {
		this.host = host;
		annotationViews = new Vector<AnnotationView>();
	}

	/**
	 * Clears before adding, so the list never holds more than the newest view.
	 */
	private void addAnnotationView(AnnotationView view) {
		clearViews();
		annotationViews.add(view);
	}

	public AnnotationView findOrCreateView(PdfAnnotation annotation, PageView pageView) {
		boolean alreadyShowing = false;
		AnnotationView existingView = null;
		for (AnnotationView v : annotationViews) {
			if (v.getAnnotation().equals(annotation)) {
				existingView = v;
				alreadyShowing = true;
				break;
			}
		}
		if (!alreadyShowing) {

			AnnotationView av = host.getHost().annotationViewFor(annotation, pageView);
			if (av != null) {
				host.getScrollHost().getContainer().addView(av);
				addAnnotationView(av);
			}
			// Null when the host supplies no view for this annotation; nothing is added or cleared
			// then.
			return av;
		}

		return existingView;
	}

	public Vector<AnnotationView> getAnnotationViews() {
		return annotationViews;
	}

	/**
	 * Returns true only if at least one view was detached from its parent.
	 */
	public boolean clearViews() {
		if (!annotationViews.isEmpty()) {
			for (AnnotationView a : annotationViews) {
				a.removeFromParent();
			}
			annotationViews.clear();
			return true;
		}
		return false;
	}
}
