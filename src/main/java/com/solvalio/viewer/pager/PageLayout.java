/*
 * Base for page layouts: it holds the page views, tracks the current 1-based page number and
 * writes the toolbar's page label. Subclasses place pages and map scroll positions, and whenever
 * they settle on a page they call showPageCount. That call updates the label and notifies the
 * controller only when the page number actually changes.
 */
package com.solvalio.viewer.pager;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.solvalio.android.render.PdfPage;
import com.solvalio.android.util.PageInfo;
import com.solvalio.android.util.StringProvider;
import com.solvalio.viewer.listeners.ViewCallbacks;
import com.solvalio.viewer.search.TileRequest;
import com.solvalio.viewer.views.PageView;
import com.solvalio.viewer.views.priv.QScrollView;

import java.util.Vector;

public abstract class PageLayout implements ViewCallbacks {
	protected PdfViewerController host;
	/**
	 * Page views in display order, indexed from 0.
	 */
	protected Vector<PageView> pageViews;
	/**
	 * The 1-based page shown in the label, or 0 while no document is open.
	 */
	protected int currentPage;
	private float defaultZoom = 64.0f;
	private float zoomLevel = -1;

	public PageLayout(PageLayoutBase layoutView) {
		this.host = layoutView.host;
		pageViews = new Vector<PageView>();
	}

	@Override
	public void onReset() {
		layoutPages();
	}

	public abstract View viewAt(float x, float y);

	public abstract PageView getPageView(PdfPage p);

	public abstract void scrollToPosition(int pg, int x, int y);
	
	public abstract void invalidateRegion(int i, RectF boundsF);

	public abstract void scrollToRegion(int pageNumber, RectF bounds, Rect localVisibleRect);

	public abstract void updatePageNumber(boolean lastScroll);

	public abstract boolean isPageVisible(PageView p, TileRequest r);

	public abstract PageInfo pageAtPosition(float f);

	public abstract void clearViews();

	protected abstract void layoutPages();

	public abstract void goToPage(int n);

	@Override
	public void showMessage(final String string) {
	}

	public abstract PageView pageViewAt(int currentlyVisiblePage);

	public abstract void refresh();

	public void showPageCount(int pageNum) {
		int origPage = currentPage;

		// A non-null title is used as a format string taking the page number and page count, so
		// "%d / %d" gives "3 / 12"; with no title the label reads the number, the provided word
		// for "of", and the count.
		String pagePrompt = host.getTitle();
		if (host.getDocument() == null) {
			if (pagePrompt == null) {
				host.getToolbar()
						.getPageLabel()
						.setText(
								pageNum
										+ " " + StringProvider.getString("of") + " " + 0);	 //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				host.getToolbar()
						.getPageLabel()
						.setText(
								String.format(pagePrompt, pageNum,
										0));
			}
			// Without a document the count shows 0, and currentPage resets to 0 whatever pageNum
			// was given.
			currentPage = 0;
		} else {
			if (pagePrompt == null) {
				host.getToolbar()
						.getPageLabel()
						.setText(
								pageNum
										+ " " + StringProvider.getString("of") + " " + host.getDocument().getPageCount()); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				host.getToolbar()
						.getPageLabel()
						.setText(
								String.format(pagePrompt, pageNum,
										host.getDocument().getPageCount()));
			}

			currentPage = pageNum;
		}

		// The previous page is passed, so the controller sees both the old value and, through
		// getCurrentPage, the new one.
		if (origPage != currentPage)
			host.notifyPageChanged(origPage);
	}

	public abstract void removePageAt(int i);

	public int getCurrentPage() {
		return currentPage;
	}

	public float getDefaultZoom() {
		return defaultZoom;
	}

	public float getZoom() {
		// zoomLevel stays -1 in this class, so this returns half the host's fit zoom: a fit zoom
		// of 2.0 gives 1.0.
		return zoomLevel == -1 ? host.getFitZoom() * .5f : zoomLevel;
	}

	public abstract ViewGroup getContainer();

	/**
	 * The view this layout added to the host: hidden while another display mode shows.
	 */
	public abstract View getLayoutView();

	/**
	 * The group that holds the page views, where a tool's view is added over the pages.
	 */
	public abstract ViewGroup getContentView();

	public abstract QScrollView getScrollView();

	public int getPageCount() {
		// Counts the laid-out page views, which can differ from the document's page count.
		return pageViews.size();
	}

}
