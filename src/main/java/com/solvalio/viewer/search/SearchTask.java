/*
 * Drives a text search across a document, one background page task at a time, and keeps every
 * match in the order its page was searched. Each page task calls addResults on the main thread.
 * That call stores the page's highlights, selects the first match ever found, and starts the next
 * page until the walk wraps round to where it began. selectNext and selectPrevious cycle through
 * matches, wrapping at both ends; currentIndex marks the selected one, or -1 for none.
 */
package com.solvalio.viewer.search;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.RectF;

import com.solvalio.android.pdf.QuadShape;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.android.render.PdfPage;
import com.solvalio.android.util.StringProvider;
import com.solvalio.viewer.pager.PdfViewerController;
import com.solvalio.viewer.views.PageView;

import java.util.List;
import java.util.Vector;

public abstract class SearchTask implements DialogInterface.OnCancelListener {
	protected PdfViewerController viewer;
	protected Vector<SearchHighlight> matches = new Vector<SearchHighlight>();
	protected int currentIndex = -1;
	String query;
	boolean cancelled = false;

	private int lastPageIndex;
	private SearchDirection direction;
	private PdfDocument document;

	protected Rect viewRect;

	public SearchTask(PdfViewerController viewer, String query, SearchDirection direction) {
		this.viewer = viewer;
		this.query = query;
		this.direction = direction;

		document = this.viewer.getDocument();

		viewRect = new Rect();
	}

	/**
	 * Steps one page in the search direction and wraps at both ends. With 5 pages, forward from 4
	 * gives 0 and backward from 0 gives 4.
	 */
	private int nextPageIndex(int pageIndex) {
		if (pageIndex == 0 && direction == SearchDirection.BACKWARD) {
			return viewer.getDocument().getPageCount() - 1;
		} else if (pageIndex == (viewer.getDocument().getPageCount() - 1) && direction == SearchDirection.FORWARD) {
			return 0;
		} else if (direction == SearchDirection.FORWARD) {
			return pageIndex + 1;
		} else {
			return pageIndex - 1;
		}
	}

	private void clearHighlight(SearchHighlight sh) {
		sh.setSelected(false);
		refreshBounds(sh);
	}

	private void refreshBounds(SearchHighlight sh) {
		RectF bounds = new RectF();
		sh.getPath().computeBounds(bounds, true);

		viewer.getScrollHost().invalidateRegion(sh.getPageIndex(), bounds);
	}

	private void notifySearchComplete() {
		ViewUtils.showShortToast(viewer.getActivity(), StringProvider.getString("searchcomplete")); //$NON-NLS-1$
	}

	protected List<? extends QuadShape> findMatches(PdfPage page, String query) {
		return page.searchText(query);
	}

	public void selectNext() {
		try {
			// With a single match that is already selected there is nothing to move to, so the
			// user is told the search is complete instead.
			if (matches.size() == 0) {
				onNoMatches();
				return;
			} else if (matches.size() == 1 && currentIndex == 0) {
				notifySearchComplete();
				return;
			}

			// From -1 this gives 0, the first match, and stepping past the last match wraps back
			// to 0.
			int index = currentIndex + 1;

			if (index == matches.size())
				index = 0;

			SearchHighlight match = matches.get(index);

			selectMatch(match);

			currentIndex = index;

		} catch (Exception ex) {
			ViewUtils.showErrorToast(viewer.getActivity(), ex);
		}

		return;

	}

	protected void selectMatch(SearchHighlight sh) {
		if (currentIndex != -1)
			clearHighlight(matches.get(currentIndex));

		sh.setSelected(true);

		// scroll the match into view.
		RectF pathBounds = new RectF();
		sh.getPath().computeBounds(pathBounds, true);

		viewer.getScrollHost().scrollToRegion(sh.getPageIndex(), new RectF(pathBounds), viewRect);

		viewer.getScrollHost().invalidateRegion(sh.getPageIndex(), pathBounds);
	}

	protected void addResults(Vector<SearchHighlight> results, int pageIndex) {

		// cache matches in the page view
		PageView pv = viewer.getScrollHost().pageViewAt(pageIndex);
		pv.setHighlights(results);

		int nextIndex = nextPageIndex(pageIndex);

		RectF allResults = new RectF();
		for (SearchHighlight sh : results) {
			RectF shBounds = new RectF();
			sh.getPath().computeBounds(shBounds, false);
			allResults.union(shBounds);
		}

		boolean selectFirst = false;
		// This is checked before the page's results are added, so only the first page that yields
		// matches selects one automatically. Backward, selectPrevious from -1 wraps to the last
		// match of that page.
		if (matches.size() == 0) {
			selectFirst = true;
		}

		// add results to our list
		matches.addAll(results);

		if (!allResults.isEmpty()) {
			if (selectFirst) {
				if (direction == SearchDirection.FORWARD) {
					selectNext();
				} else {
					selectPrevious();
				}
			}

			// repaint the area holding the results on this page
			viewer.getScrollHost().invalidateRegion(pageIndex, allResults);
		}

		// if we haven't reached the last page then keep going!
		if (nextIndex != lastPageIndex) {
			// The next page is searched only from here, so a page task dropped on cancel ends the
			// chain. For example, 5 pages with lastPageIndex 2, searched forward, visit 2, 3, 4, 0
			// and 1, then stop because the next index would be 2.
			SearchPageTask spt = new SearchPageTask(this, nextIndex);
			spt.execute();
		} else {
			if (matches.size() == 0) {
				onNoMatches();
			}

			onResultsAdded();
		}

		// all done!
	}

	protected SearchHighlight createMatch(QuadShape match, int pageIndex) {
		return new SearchHighlight(match, viewer, pageIndex);
	}

	public void selectPrevious() {
		try {
			if (matches.size() == 0) {
				onNoMatches();
				return;
			} else if (matches.size() == 1 && currentIndex == 0) {
				notifySearchComplete();
				return;
			}

			int index = currentIndex - 1;

			if (index < 0)
				index = matches.size() - 1;

			SearchHighlight match = matches.get(index);

			selectMatch(match);

			currentIndex = index;

		} catch (Exception ex) {
			ViewUtils.showErrorToast(viewer.getActivity(), ex);
		}
	}

	protected void onResultsAdded() {

	}

	/**
	 * Called to start the search.
	 * 
	 */
	public void start() {
		// create a new list for matches
		matches = new Vector<SearchHighlight>();

		// determine last page to search; the search stops when it wraps around to this page
		lastPageIndex = viewer.getCurrentPage() - 1;

		// kick off the first page search
		SearchPageTask spt = new SearchPageTask(this, lastPageIndex);
		// The first page searched is lastPageIndex itself, one before the viewer's current page,
		// so the walk stops just before it would reach that page a second time.
		spt.execute();

	}

	public String getQuery() {
		return query;
	}

	public PdfDocument getDocument() {
		return document;
	}

	public void refreshHighlights() {
		// Setting cancelled makes page tasks still running drop their results. Matches are grouped
		// by page in the order they were added. Each page view's highlight list is therefore
		// cleared once, when the page changes, and every match area is repainted.
		cancelled = true;

		PageView pv = null;

		for (SearchHighlight sh : matches) {

			int pageIndex = sh.getPageIndex();
			if (pv == null || pv.getPage().getPageIndex() != pageIndex) {
				pv = viewer.getScrollHost().pageViewAt(pageIndex);
				pv.getHighlights().clear();
			}

			refreshBounds(sh);
		}
	}

	protected void onNoMatches() {
		ViewUtils.showShortToast(viewer.getActivity(), StringProvider.getString("nomatchesfound")); //$NON-NLS-1$
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		cancel();
	}
}
