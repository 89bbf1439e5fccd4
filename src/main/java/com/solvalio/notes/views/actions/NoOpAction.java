package com.solvalio.notes.views.actions;

import com.solvalio.android.pdf.annotations.widgets.PdfAnnotation;
import com.solvalio.viewer.views.PageView;

/**
 * Empty implementation for read-only annotations.
 */
public class NoOpAction extends AnnotationAction {

	public NoOpAction(PdfAnnotation _annot, PageView _host) {
		super(_annot, _host);
	}

	/**
	 * Long press and showContents both do nothing for read-only annotations.
	 */
	@Override
	protected void applyEdit() {
		//this is a no op implementation, eg this annotation is read-only, nothing to edit
	}

}
