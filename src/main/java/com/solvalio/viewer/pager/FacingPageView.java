/*
 * Vertical layout paired with a NavigationHider. updatePageNumber updates the navigator and
 * relayouts the overlay container, while showPageCount only sets the label and the stored page.
 */
package com.solvalio.viewer.pager;

import com.solvalio.activities.viewer.R;
import com.solvalio.viewer.search.ViewUtils;

public class FacingPageView extends VerticalLayout implements ViewSupplier {
	private NavigationHider pageNavigator = new NavigationHider(host);

	public FacingPageView(PageLayoutBase verticalPdfView) {
		super(verticalPdfView);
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
		
		// Unlike the continuous variant, this does not call updatePageNumber afterwards.
		currentPage = n;
	}

}
