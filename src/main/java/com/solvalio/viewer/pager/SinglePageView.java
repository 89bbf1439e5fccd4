/*
 * Horizontal layout paired with a NavigationHider. updatePageNumber refreshes the navigator and
 * relayouts the overlay container, logging exceptions instead of throwing them. showPageCount sets
 * only the label and the stored page.
 */
package com.solvalio.viewer.pager;

import com.solvalio.activities.viewer.R;
import com.solvalio.viewer.search.ViewUtils;

public class SinglePageView extends HorizontalLayout implements ViewSupplier {
	private NavigationHider pageNavigator = new NavigationHider(host);

	public SinglePageView(PageLayoutBase pdfView) {
		super(pdfView);
	}

	@Override
	public NavigationHider getView() {
		return pageNavigator;
	}

	@Override
	public void updatePageNumber(boolean userTapped) {
		try {
			super.updatePageNumber(userTapped);
			pageNavigator.updateNavigator(userTapped);
			host.getActivity().findViewById(R.id.overlayScrollContainer).requestLayout();
		} catch (Exception ex) {
			ViewUtils.logError(ex);
		}
		
	}

	@Override
	public void showPageCount(int n) {
		pageNavigator.showPageNumber(n);
		
		// Does not call updatePageNumber itself.
		currentPage = n;
	}

}
