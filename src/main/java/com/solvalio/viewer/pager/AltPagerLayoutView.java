/*
 * Pager layout whose base constructor, through the overridden createPageAdapter, installs a
 * ContinuousPageView as the page adapter.
 */
package com.solvalio.viewer.pager;

import com.solvalio.viewer.ViewMode;

public class AltPagerLayoutView extends PagerLayoutView {

	public AltPagerLayoutView(PdfViewerController host, ViewMode mode) {
		super(host, mode);
	}
	
	@Override
	protected void createPageAdapter() {
		pageAdapter = new ContinuousPageView(this);
	}

}
