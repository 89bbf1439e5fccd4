package com.solvalio.search;

import com.solvalio.android.pdf.PageQuad;
import com.solvalio.android.pdf.QuadShape;
import com.solvalio.android.render.PdfPage;
import com.solvalio.viewer.pager.PdfViewerController;
import com.solvalio.viewer.search.SearchDirection;
import com.solvalio.viewer.search.SearchHighlight;
import com.solvalio.views.SearchPane;

import java.util.List;

/**
 * The search run from the search pane. Matches carry the text around them, and once every page
 * has been searched they are listed in the pane and its progress spinner is hidden.
 */
public class SearchTask extends com.solvalio.viewer.search.SearchTask {
	private SearchPane pane;

	public SearchTask(PdfViewerController viewer, String query, SearchDirection direction, SearchPane pane) {
		super(viewer, query, direction);
		this.pane = pane;
	}

	@Override
	protected List<? extends QuadShape> findMatches(PdfPage page, String query) {
		return page.findText(query);
	}

	@Override
	protected SearchHighlight createMatch(QuadShape match, int pageIndex) {
		return new SearchResult((PageQuad) match, viewer, pageIndex);
	}

	@Override
	protected void onResultsAdded() {
		pane.getResultsList().setResults(matches);
		pane.hideProgress();
	}

	/**
	 * Selects a match picked from the list and scrolls it into view.
	 */
	public void showResult(SearchHighlight result) {
		selectMatch(result);
		currentIndex = matches.indexOf(result);
	}
}
