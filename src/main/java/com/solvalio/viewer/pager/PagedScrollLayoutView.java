/*
 * Scroll layout whose adapter, built when the base constructor calls createPageAdapter, is a
 * SinglePageView in HORIZONTAL_CONTINUOUS mode and a FacingPageView otherwise.
 */
package com.solvalio.viewer.pager;

import com.solvalio.viewer.ViewMode;

public class PagedScrollLayoutView extends ScrollLayoutView {

	public PagedScrollLayoutView(PdfViewerController host, ViewMode mode) {
		super(host, mode);
	}
	
	@Override
	protected void createPageAdapter() {
		if (viewMode == ViewMode.HORIZONTAL_CONTINUOUS) {
			pageAdapter = new SinglePageView(this);
		} else {
			pageAdapter = new FacingPageView(this);
		}
		
	}
}
