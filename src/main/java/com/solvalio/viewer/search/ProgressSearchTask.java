/*
 * Runs the page-by-page search while showing a progress dialog. The dialog closes once the first
 * results arrive or the search ends with no matches. Cancelling the dialog reaches the search
 * through onCancel, which marks the task as cancelled.
 */
package com.solvalio.viewer.search;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.solvalio.android.util.StringProvider;
import com.solvalio.viewer.pager.PdfViewerController;

import java.util.Vector;

public class ProgressSearchTask extends SearchTask {
	protected ProgressDialog progressDialog;

	/**
	 * When a root view is given, its hit rectangle fills viewRect, which is later passed along
	 * when a match is scrolled into view.
	 */
	public ProgressSearchTask(PdfViewerController viewer, String query, SearchDirection direction, View root) {
		super(viewer, query, direction);
		// TODO: fix hardcoded type
		if (root != null)
			((LinearLayout) root).getHitRect(viewRect);
	}

	@Override
	protected void addResults(Vector<SearchHighlight> results, int pageIndex) {
		super.addResults(results, pageIndex);

		if (matches.size() != 0) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}

	@Override
	public void start() {
		super.start();

		progressDialog = new ProgressDialog(viewer.getActivity());
		progressDialog.setOnCancelListener(this);
		progressDialog.setMessage(StringProvider.getString("searching")); //$NON-NLS-1$
		progressDialog.show();
	}

	@Override
	protected void onNoMatches() {
		super.onNoMatches();
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
