/*
 * Pairs a page with its rendered content, a Picture or CanvasRecorder.
 */
package com.solvalio.viewer.search;

import com.solvalio.android.render.PdfPage;

public class RenderedPage {

	public Object content;
	public PdfPage page;

	public RenderedPage(Object bmp, PdfPage page) {
		this.content = bmp;
		this.page = page;
	}

}
