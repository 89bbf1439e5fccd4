package com.solvalio.viewer.pager;

import com.solvalio.viewer.views.PageView;
import com.solvalio.viewer.views.priv.PageOverlay;
import com.solvalio.viewer.views.priv.VerticalPageOverlay;

public class VerticalLayout extends ScrollLayout {

	public VerticalLayout(PageLayoutBase layoutView) {
		super(layoutView);
	}

	@Override
	protected PageOverlay createPageOverlay(PageView pg) {
		int lighting = host.isInteractive() ? PageLayoutBase.DARK_BACKGROUND
				: PageLayoutBase.LIGHT_BACKGROUND;
		return new VerticalPageOverlay(host.getActivity(), host.getZoom(), pg
				.getPage().getWidth(), lighting);
	}

	/**
	 * pg is 1-based
	 */
	@Override
	public void scrollToPosition(int pg, int xp, int yp) {
		if (pg <= 0 || pg - 1 >= pageViews.size())
			return;

		PageView p = pageViews.get(pg - 1);
		float xsize = p.getPage().getWidth();
		float ysize = p.getPage().getHeight();
		float w = xp / xsize;
		float h = yp / ysize;

		// E.g. yp 396 on a 792-high page drawn 1584 px high scrolls to 792 px below the page's
		// top.
		int y = (int) (p.getTop() + h * p.getHeight());
		int x = (int) (w * p.getWidth());

		scrollView.scrollTo(x, y);
		showPageCount(pg);
	}

	/**
	 * The current page is the first whose bottom is not above the viewport's vertical center; with
	 * no pages, 0 is shown.
	 */
	@Override
	public void updatePageNumber(boolean lastScroll) {
		int pg = 0;
		if (pageViews.size() == 0) {
			showPageCount(pg);
			return;
		}

		int y = scrollView.getScrollY()
				+ (host.getHost().getHeight() / 2);

		// falls back to the first page when no page lies past the center
		pg = 1;
		for (int i = 0; i < pageViews.size(); i++) {
			PageView p = pageViews.get(i);
			if (y > p.getBottom())
				continue;
			pg = p.getPage().getPageIndex() + 1;
			break;
		}
		showPageCount(pg);
	}

	/**
	 * Brings the page's top edge to the viewport top while keeping the horizontal scroll.
	 */
	@Override
	public void goToPage(int aPageNumber) {
		if (aPageNumber <= 0 || aPageNumber - 1 >= pageViews.size())
			return;

		PageView pageView = pageViews.get(aPageNumber - 1);
		int y = pageView.getTop();
		scrollView.scrollTo(scrollView.getScrollX(), y);
		showPageCount(aPageNumber);
	}

}
