package com.solvalio.viewer.views.annotation;

import android.view.MotionEvent;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.AnnotationBase;
import com.solvalio.android.pdfViewer.actions.Action;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.viewer.views.PageView;

import java.util.List;

/**
 * Annotation view that hands the annotation's actions to the document on long press
 */
public class AnnotationListView extends AnnotationView {

	public AnnotationListView(AnnotationBase annotation, PageView parent) {
		super(annotation, parent);
	}

	/**
	 * Passes each of the annotation's actions to the document
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		// Actions go to the document in list order, and a null list does nothing.
		try {
			List<Action> actions = annotation
					.collectActions(pageView.getPage());

			if (actions != null) {
				for (int i = 0; i < actions.size(); i++) {
					Action action = actions.get(i);
					getDocument().createPageDialog(action);
				}
			}
		} catch (PdfException ex) {
			// A PdfException stops the remaining actions and is shown as an error toast instead of
			// propagating.
			ViewUtils.showErrorToast(pageView.getPdfView().getActivity(), ex);
		}
	}
}
