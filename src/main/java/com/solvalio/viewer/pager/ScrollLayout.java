/*
 * Shared scrolling layout: page views sit in a LinearLayout inside a scroll view, each followed by
 * an overlay from the subclass, and a FrameLayout wraps the scroll view. Page lookups go through
 * pageViews by 0-based index, while hit-testing walks the container's children, overlays included.
 * Region methods turn a page rectangle into content coordinates with pageRect and compare it with
 * the scroll view's drawing rect to decide whether to redraw or scroll.
 */
package com.solvalio.viewer.pager;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solvalio.android.render.PdfPage;
import com.solvalio.android.util.PageInfo;
import com.solvalio.viewer.search.TileRequest;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.viewer.views.PageView;
import com.solvalio.viewer.views.priv.PageOverlay;
import com.solvalio.viewer.views.priv.QScrollView;

public abstract class ScrollLayout extends PageLayout {

	protected LinearLayout pageContainer;
	protected QScrollView scrollView;
	private FrameLayout overlayContainer;

	public ScrollLayout(PageLayoutBase view) {
		super(view);
		scrollView = ((ScrollLayoutView) view).getScrollView();
		overlayContainer = ((ScrollLayoutView) view).getScrollViewWrapper();
		pageContainer = ((ScrollLayoutView) view).getContentLayout();
	}

	/**
	 * After fitRectToPage adjusts r, the rect is offset by the page view's position into container
	 * coordinates and grown by 1 pixel on each side. A fitted 10,20,50,60 on a page at left 0 and
	 * top 800 becomes 9,819,51,861.
	 */
	private Rect pageRect(int pageNumber, RectF r) {
		PageView pv = pageViews.get(pageNumber);
		ViewUtils.fitRectToPage(r, pv.getPage(), host.getHost());
		return new Rect((int) r.left + pv.getLeft() - 1, (int) r.top
				+ pv.getTop() - 1, (int) r.right + pv.getLeft() + 1,
				(int) r.bottom + pv.getTop() + 1);
	}

	@Override
	public View viewAt(float x, float y) {
		Rect localRect = new Rect();
		// Every child is tested, overlays included, so the result may be a PageOverlay rather than
		// a PageView; it is null when no child's hit rect holds the point.
		for (int i = 0; i < pageContainer.getChildCount(); i++) {
			pageContainer.getChildAt(i).getHitRect(localRect);
			if (localRect.contains((int) x, (int) y))
				return pageContainer.getChildAt(i);
		}
		return null;
	}

	@Override
	public PageView getPageView(PdfPage query) {
		// Pages are matched by identity, not by equality.
		for (PageView p : pageViews)
			if (p.getPage() == query)
				return p;
		return null;
	}

	protected abstract PageOverlay createPageOverlay(PageView pg);

	@Override
	public void setZoom(float z) {
		// Any child that is not a PageView is cast to PageOverlay, so only those two kinds may be
		// added to pageContainer.
		for (int i = 0; i < pageContainer.getChildCount(); i++) {
			View child = pageContainer.getChildAt(i);
			if (child instanceof PageView)
				((PageView) child).setScale(z);
			else
				((PageOverlay) child).setZoom(z);
		}
		scrollView.refresh();
	}

	protected void addPage(int pageNumber) {
		PageView pageView = new PageView(host.getHost(), host.getDocument()
				.getPage(pageNumber), host.getZoom());

		pageView.setOnTouchListener(host.getAnnotationManager());
		// The container's own layout params are copied as a base, with all margins cleared.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				pageContainer.getLayoutParams());
		params.setMargins(0, 0, 0, 0);

		// The view is added before its overlay, so each page view is directly followed by its
		// overlay, and removePageAt relies on that order.
		pageContainer.addView(pageView, params);
		pageViews.add(pageView);
		pageContainer.addView(createPageOverlay(pageView));
	}

	@Override
	public void invalidateRegion(int pageNumber, RectF r) {
		Rect localVisibleRect = new Rect();
		scrollView.getDrawingRect(localVisibleRect);
		Rect vr = pageRect(pageNumber, r);

		// The wrapper is redrawn only when the padded region is wholly or partly visible; changes
		// that lie off screen are ignored.
		if (localVisibleRect.contains(vr))
			overlayContainer.postInvalidate();
		else if (vr.intersect(localVisibleRect))
			overlayContainer.postInvalidate();
	}

	@Override
	public void scrollToRegion(int pageNumber, RectF r, Rect localVisibleRect) {
		// The rect is copied so the caller's rect is left unchanged by pageRect.
		r = new RectF(r);
		Rect visibleRect = new Rect();
		scrollView.getDrawingRect(visibleRect);
		Rect inner = pageRect(pageNumber, r);
		// The scroll target centres the region in the viewport, clamped at 0: a region centred at
		// y 1200 in an 800-high viewport gives y 800.
		int x = Math.max(inner.centerX() - visibleRect.width() / 2, 0);
		int y = Math.max(inner.centerY() - visibleRect.height() / 2, 0);
		// The view scrolls when the region is not fully visible. When it is visible, it scrolls
		// only if the region, taken relative to the viewport, overlaps localVisibleRect.
		if (!visibleRect.contains(inner)) {
			scrollView.scrollTo(x, y);
		} else {
			Rect rel = new Rect(inner.left - visibleRect.left, inner.top
					- visibleRect.top, inner.right - visibleRect.left,
					inner.bottom - visibleRect.top);
			if (Rect.intersects(localVisibleRect, rel))
				scrollView.scrollTo(x, y);
		}
	}

	@Override
	public boolean isPageVisible(PageView p, TileRequest r) {
		Rect pageRect = new Rect();
		p.getHitRect(pageRect);
		// r.bounds is in page-view coordinates; offsetting it by the page's hit rect moves it into
		// container coordinates for comparison with the drawing rect.
		Rect region = new Rect(r.bounds);
		region.offset(pageRect.left, pageRect.top);
		Rect drawRect = new Rect();
		scrollView.getDrawingRect(drawRect);
		return Rect.intersects(drawRect, region);
	}

	@Override
	public PageInfo pageAtPosition(float zoom) {
		int pg = -1;
		float y = -1;
		for (int i = 0; i < pageViews.size(); i++) {
			PageView p = pageViews.get(i);
			float scrolly = scrollView.getScrollY();
			// The first page whose bottom is not above the scroll top is chosen, and y is the
			// scroll top's offset into that page.
			if (scrolly > p.getBottom()) {
				continue;
			}

			y = scrollView.getScrollY() - p.getTop();
			pg = p.getPage().getPageIndex();
			break;
		}

		// Both offsets are divided by zoom to give page units; the result is null when the scroll
		// lies past every page.
		return pg > -1 ? new PageInfo(pg, (int) (scrollView.getScrollX() / zoom),
				(int) (y / zoom), zoom) : null;
	}

	@Override
	public void clearViews() {
		// The wrapper's first child is kept and every view added after it is removed.
		while (overlayContainer.getChildCount() > 1) {
			overlayContainer
					.removeView(overlayContainer.getChildAt(1));
		}

		if (pageContainer.getChildCount() > 0) {
			pageContainer.removeAllViews();
			pageViews.clear();
		}
		scrollView.scrollTo(0, 0);
	}

	@Override
	protected void layoutPages() {

		// Adds one page view and its overlay for each document page, in page order, so an open
		// document is required.
		for (int i = 0; i < host.getDocument().getPageCount(); i++)
			addPage(i);
	}

	@Override
	public PageView pageViewAt(int currentlyVisiblePage) {
		// The index is 0-based, and an index out of range makes Vector.get throw.
		return pageViews.get(currentlyVisiblePage);
	}

	@Override
	public void refresh() {
		scrollView.refresh();

	}

	@Override
	public QScrollView getScrollView() {
		return scrollView;
	}

	@Override
	public void removePageAt(int i) {
		// Removes the first page view whose page index is -1, then the overlay after it, then
		// entry i from pageViews. The two removals use different rules, so i must be that same
		// page's position.
		for (int j = 0; j < pageContainer.getChildCount(); j++) {
			if (pageContainer.getChildAt(j) instanceof PageView
					&& ((PageView) pageContainer.getChildAt(j)).getPage()
							.getPageIndex() == -1) {
				pageContainer.removeViewAt(j);
				// After removeViewAt(j), index j holds the next child, which is that page's
				// overlay.
				if (pageContainer.getChildAt(j) instanceof PageOverlay)
					pageContainer.removeViewAt(j);
				break;
			}
		}
		pageViews.remove(i);
	}

	@Override
	public ViewGroup getContainer() {
		return getOverlayLayout();
	}

	@Override
	public View getLayoutView() {
		return overlayContainer;
	}

	@Override
	public ViewGroup getContentView() {
		return pageContainer;
	}

	public FrameLayout getOverlayLayout() {
		return overlayContainer;
	}

}
