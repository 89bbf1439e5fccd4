/*
 * Lays pages out side by side in a horizontal scroll view and maps between scroll offsets and
 * positions on pages. Page numbers passed to scrolling and navigation are 1-based, and
 * out-of-range numbers are ignored. The page index placed in a returned PageInfo is 0-based. Each
 * move that lands on a page refreshes the page label through showPageCount.
 */
package com.solvalio.viewer.pager;

import com.solvalio.android.util.PageInfo;
import com.solvalio.viewer.views.PageView;
import com.solvalio.viewer.views.priv.HorizontalPageOverlay;
import com.solvalio.viewer.views.priv.PageOverlay;

public class HorizontalLayout extends ScrollLayout {

	public HorizontalLayout(PageLayoutBase layoutView) {
		super(layoutView);
	}

	@Override
	protected PageOverlay createPageOverlay(PageView pg) {
		// Interactive hosts get the dark overlay background and others the light one; the overlay
		// is sized from the page height.
		int lighting = host.isInteractive() ? PageLayoutBase.DARK_BACKGROUND
				: PageLayoutBase.LIGHT_BACKGROUND;
		return new HorizontalPageOverlay(host.getActivity(), host.getZoom(), pg
				.getPage().getHeight(), lighting);
	}

	@Override
	public void scrollToPosition(int pg, int xp, int yp) {
		if (pg <= 0 || pg - 1 >= pageViews.size())
			return;

		PageView p = pageViews.get(pg - 1);
		float xsize = p.getPage().getWidth();
		float ysize = p.getPage().getHeight();
		// xp and yp are page coordinates, and dividing by the page size gives fractions: xp 300 on
		// a 600-wide page gives 0.5, which lands halfway across the scaled view.
		float w = xp / xsize;
		float h = yp / ysize;

		int x = (int) (p.getLeft() + w * p.getWidth());
		int y = (int) (h * p.getHeight());

		scrollView.scrollTo(x, y);
		showPageCount(pg);
	}

	@Override
	public void updatePageNumber(boolean lastScroll) {
		int pg = 0;
		if (pageViews.size() == 0) {
			showPageCount(pg);
			return;
		}

		// This is the viewport's horizontal centre in content coordinates; the current page is the
		// first whose right edge is at or beyond it.
		int x = scrollView.getScrollX()
				+ (host.getHost().getWidth() / 2);

		// falls back to the first page when no page lies past the center
		pg = 1;
		for (int i = 0; i < pageViews.size(); i++) {
			PageView p = pageViews.get(i);
			if (x > p.getRight())
				continue;
			pg = p.getPage().getPageIndex() + 1;
			break;
		}
		showPageCount(pg);

	}

	@Override
	public PageInfo pageAtPosition(float zoom) {
		int pg = -1;
		float x = -1;
		for (int i = 0; i < pageViews.size(); i++) {
			PageView p = pageViews.get(i);
			float scrollx = scrollView.getScrollX();
			// Pages whose right edge lies before the scroll position are skipped; if every page is
			// skipped, pg stays -1 and null is returned.
			if (scrollx > p.getRight()) {
				continue;
			}

			// This is the scroll offset into the page in view pixels; dividing by zoom below turns
			// it back into page units.
			x = scrollView.getScrollX() - p.getLeft();
			pg = p.getPage().getPageIndex();
			break;
		}

		return pg > -1 ? new PageInfo(pg, (int) (x / zoom),
				(int) (scrollView.getScrollY() / zoom), zoom) : null;
	}

	@Override
	public void goToPage(int aPageNumber) {
		if (aPageNumber <= 0 || aPageNumber - 1 >= pageViews.size())
			return;

		PageView pageView = pageViews.get(aPageNumber - 1);
		int x = pageView.getLeft();
		// The vertical scroll is kept, so only the horizontal position jumps to the page's left
		// edge.
		scrollView.scrollTo(x, scrollView.getScrollY());
		showPageCount(aPageNumber);
	}

}
