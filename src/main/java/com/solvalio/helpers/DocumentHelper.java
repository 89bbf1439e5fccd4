package com.solvalio.helpers;

import com.solvalio.viewer.PdfView;
import com.solvalio.viewer.pager.PdfViewerController;

/**
 * Companion of the thumbnail display mode: created when the viewer enters it and released when it
 * leaves. Holds the controller and view it was made for until released.
 */
public class DocumentHelper {
	private PdfViewerController controller;
	private PdfView view;

	public DocumentHelper(PdfViewerController controller, PdfView view) {
		this.controller = controller;
		this.view = view;
	}

	public void release() {
		controller = null;
		view = null;
	}
}
