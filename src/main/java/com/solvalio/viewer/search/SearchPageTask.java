/*
 * Searches one page off the main thread and hands its matches back to the owning search on the
 * main thread. A failure in the background is caught and kept, then shown as an error toast
 * instead of results. Delivery is skipped once the owner is cancelled. The owner starts the next
 * page only from addResults, so skipping delivery also ends the chain of page tasks.
 */
package com.solvalio.viewer.search;

import android.os.AsyncTask;

import com.solvalio.android.pdf.QuadShape;
import com.solvalio.android.render.PdfDocument;

import java.util.List;
import java.util.Vector;

class SearchPageTask extends AsyncTask<Void, Void, Void> {
	private int pageIndex;
	private Vector<QuadShape> pageResults;
	private Throwable error;
	final SearchTask owner;

	public SearchPageTask(SearchTask owner, int pageIndex) {
		super();
		this.owner = owner;
		this.pageIndex = pageIndex;

		pageResults = new Vector<QuadShape>();
	}

	@Override
	protected void onPreExecute() {
	}

	protected Void searchInBackground(Void... params) {
		try {

			PdfDocument doc = owner.viewer.getDocument();
			List<? extends QuadShape> results = owner.findMatches(doc.getPage(pageIndex), owner.query);
			pageResults.addAll(results);
		} catch (Throwable th) {
			// The error is caught rather than thrown so it can be reported on the main thread in
			// deliverResults.
			error = th;
		}

		return null;
	}

	protected void deliverResults(Void result) {
		if (owner.cancelled)
			return;

		if (error != null) {
			ViewUtils.showErrorToast(owner.viewer.getActivity(), error);
		} else {
			try {
				Vector<SearchHighlight> matchViews = new Vector<SearchHighlight>();
				for (QuadShape match : pageResults) {
					SearchHighlight smv = owner.createMatch(match, pageIndex);

					matchViews.add(smv);
				}

				owner.addResults(matchViews, pageIndex);
			} catch (Exception e) {
				ViewUtils.showErrorToast(owner.viewer.getActivity(), e);
			}
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		return searchInBackground(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		deliverResults(result);
	}
}
