/*
 * Shows one page at a time in a ViewPager. Each page gets a PageView inside a QScrollView inside a
 * wrapper. pageViews and wrappers are parallel lists indexed by zero-based page, while currentPage
 * is one-based and is set through showPageCount when the pager selects an item. Zoom, scrolling
 * and refresh act on the current wrapper's scroll view, and clearing or removing pages updates
 * both lists and the adapter together.
 */
package com.solvalio.viewer.pager;

import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solvalio.android.render.PdfPage;
import com.solvalio.android.util.PageInfo;
import com.solvalio.viewer.search.TileRequest;
import com.solvalio.viewer.views.PageView;
import com.solvalio.viewer.views.ScrollViewWrapper;
import com.solvalio.viewer.views.ScrollViewWrapperSingle;
import com.solvalio.viewer.views.priv.QScrollView;

import java.util.Vector;

public class PagerLayout extends PageLayout implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;

	/**
	 * Index i holds the wrapper for pageViews index i. PageAdapter reads this list directly.
	 */
	Vector<ScrollViewWrapper> wrappers = new Vector<ScrollViewWrapper>();
	private PageView currentView;

	public PagerLayout(PageLayoutBase pageLayoutView) {
		super(pageLayoutView);
		viewPager = ((PagerLayoutView) pageLayoutView).getViewPager();
		viewPager.setAdapter(new PageAdapter(this));
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public QScrollView getScrollView() {
		if (wrappers.size() > 0) {
			// currentPage must be at least 1 here, or the index becomes -1.
			return (QScrollView) wrappers.get(currentPage - 1).getChildAt(0);
		} else {
			return null;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void updatePageNumber(boolean userTapped) {
	}

	@Override
	public void onPageSelected(int position) {
		// position is zero-based and showPageCount gets position + 1, so item 0 becomes page 1.
		currentView = pageViews.get(position);
		showPageCount(position + 1);
	}

	@Override
	public ViewGroup getContainer() {
		return getCurrentWrapper();
	}

	@Override
	public View getLayoutView() {
		return viewPager;
	}

	/**
	 * The current page's scroll view, which holds its page view.
	 */
	@Override
	public ViewGroup getContentView() {
		return getScrollView();
	}

	public FrameLayout getCurrentWrapper() {
		return wrappers.get(currentPage - 1);
	}

	@Override
	public View viewAt(float x, float y) {
		Rect r = new Rect();
		PageView pv = currentView;
		if (pv != null) {
			// getHitRect gives the view's bounds in its parent's coordinates, and only the current
			// page is tested.
			pv.getHitRect(r);
			if (r.contains((int) x, (int) y)) {
				return pv;
			}
		}

		return null;
	}

	@Override
	public PageView getPageView(PdfPage pdfPage) {
		for (PageView pv : pageViews) {
			if (pv.getPage() == pdfPage) {
				return pv;
			}
		}
		return null;
	}
	
	@Override
	public PageInfo pageAtPosition(float zoom) {
		int pageNum = getCurrentPage() - 1;
		if(pageNum > -1){
			// Scroll offsets are in zoomed pixels, and dividing by zoom gives page units. For
			// example, scrollX 300 at zoom 1.5 gives 200.
			return new PageInfo(pageNum, (int)(getScrollView().getScrollX() / zoom), (int) (getScrollView().getScrollY() / zoom), zoom);
		}
		return null;
	}
	
	@Override
	public boolean isPageVisible(PageView pv, TileRequest request) {
		// Only the selected page counts as visible.
		return pv == currentView;
	}

	@Override
	public PageView pageViewAt(int pageNumber) {
		return pageViews.get(pageNumber);
	}

	@Override
	public void setZoom(float zoom) {
		for (PageView p : pageViews) {
			p.setScale(zoom);
		}
		// Every page is rescaled, but only the current page's scroll view is refreshed.
		refresh();
	}

	@Override
	public void goToPage(int p) {
		// pager items are zero-based, page numbers one-based
		viewPager.setCurrentItem(p - 1, true);
	}

	@Override
	public void refresh() {
		QScrollView qs = (QScrollView) wrappers.get(currentPage - 1).getChildAt(0);
		qs.refresh();
	}
	
	@Override
	public void clearViews() {
		pageViews.clear();
		wrappers.clear();
		// A fresh adapter makes the ViewPager drop its existing items.
		viewPager.setAdapter(new PageAdapter(this));
	}
	
	@Override
	protected void layoutPages() {
		for (int i = 0; i < host.getDocument().getPageCount(); i++) {
			addPage(i);
		}

		// Needs at least one page, because an empty document makes get(0) throw.
		currentView = pageViews.get(0);
		viewPager.getAdapter().notifyDataSetChanged();
	}
	
	@Override
	public void onPageScrollStateChanged(int x) {
	}
	
	protected void addPage(int pageNumber) {
		// Interactive viewers get the dark background on both the scroller and the wrapper.
		int bg = host.isInteractive() ? PageLayoutBase.DARK_BACKGROUND : PageLayoutBase.LIGHT_BACKGROUND;

		PageView pageView = new PageView(host.getHost(), host.getDocument().getPage(pageNumber), host.getZoom());
		pageView.setOnTouchListener(host.getAnnotationManager());

		// The page view and its wrapper are both added in this call, which keeps the two lists'
		// indices aligned.
		pageViews.add(pageView);
		
		QScrollView scroller = new QScrollView(host.getHost().getContext());
		scroller.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		scroller.addView(pageView);
		scroller.setViewer(host);
		scroller.setBackgroundColor(bg);

		ScrollViewWrapper w = new ScrollViewWrapperSingle(host.getHost().getContext());
		w.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		w.addView(scroller);
		w.setBackgroundColor(bg);

		wrappers.add(w);
	}

	@Override
	public void invalidateRegion(int page, RectF r) {
		// The page and region arguments are ignored, and the whole current page is redrawn.
		currentView.postInvalidate();
	}

	@Override
	public void scrollToRegion(int cp, RectF r, Rect h) {
		// cp is zero-based, while goToPage takes a one-based number.
		goToPage(cp + 1);
	}

	/**
	 * pg is 1-based; x and y are in page units, scaled by view size over page size.
	 */
	@Override
	public void scrollToPosition(int pg, int x, int y) {
		if (pg <= 0 || pg - 1 >= pageViews.size())
			return;
		goToPage(pg);
		PageView p = pageViews.get(pg - 1);
		QScrollView qs = (QScrollView) wrappers.get(pg - 1).getChildAt(0);
		// Scales page units to view pixels. For example, x 100 on a 600-unit-wide page shown 1200
		// pixels wide scrolls to 200.
		qs.scrollTo((int) (x * p.getWidth() / p.getPage().getWidth()),
				(int) (y * p.getHeight() / p.getPage().getHeight()));
	}

	/**
	 * Drops page i's view and wrapper together, keeping the two lists in step.
	 */
	@Override
	public void removePageAt(int i) {
		pageViews.remove(i);
		wrappers.remove(i);
		viewPager.getAdapter().notifyDataSetChanged();
	}
}
