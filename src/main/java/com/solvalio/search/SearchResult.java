package com.solvalio.search;

import com.solvalio.android.pdf.PageQuad;
import com.solvalio.viewer.pager.PdfViewerController;
import com.solvalio.viewer.search.SearchHighlight;

/**
 * A match listed in the search pane. It keeps the quad it was built from, whose page label,
 * prefix, match text and suffix make up the result row.
 */
public class SearchResult extends SearchHighlight {
	private PageQuad quad;

	public SearchResult(PageQuad quad, PdfViewerController viewer, int pageIndex) {
		super(quad, viewer, pageIndex);
		this.quad = quad;
	}

	public PageQuad getQuad() {
		return quad;
	}
}
