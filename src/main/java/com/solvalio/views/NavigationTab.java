/*
 * Side navigation panel with four tabs in fixed order: outline, bookmarks, comments and search.
 * The getters here create each pane on first request and keep it, so later requests return the
 * same pane. onReset passes the current document to the outline, bookmark and comment panes that
 * already exist. refreshComments, showMessage and refreshSearch also act only on panes already
 * built. A TabSelectTask is posted from the constructor, so it runs after construction has
 * finished.
 */
package com.solvalio.views;

import android.view.View;

import com.solvalio.activities.viewer.R;
import com.solvalio.activities.viewer.ViewerActivity;
import com.solvalio.android.pdf.DocumentNode;
import com.solvalio.android.pdf.PdfEvent;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.viewer.listeners.ViewCallbacks;
import com.solvalio.viewer.pager.PdfViewerController;

public class NavigationTab extends BiDirTabHost implements ViewCallbacks {

	private DocOutlinePane outlinePane;
	private BookmarksPane bookmarkPane;
	private CommentsListPane commentsPane;
	private SearchPane searchPane;

	private PdfViewerController viewerContext;

	
	public NavigationTab(PdfViewerController viewerContext, int orientation) {
		super(viewerContext.getHost().getContext(), orientation);
		this.viewerContext = viewerContext;

		setupTabs();
		
		post(new TabSelectTask(this));
	}

	/**
	 * A missing document gives the pane a null root. If reading the outline throws, an error label
	 * is returned, outlinePane stays null and the next call tries again.
	 */
	final View getOutlineView() {
		View outlineView = null;
		
		try {

			if (outlinePane == null) {
				PdfDocument doc = getDocument();
				DocumentNode root = (doc != null) ? doc.getOutlines() : null;

				this.outlinePane = new DocOutlinePane(this, getViewerContext(), root);
				outlineView = this.outlinePane;
			} else {
				outlineView = this.outlinePane;
			}
		} catch (PdfException e) {
			outlineView = new TitleLabelView(this, this.getContext(), "Error retrieving document outline");
		}
		
		return outlineView;
	}

	final View getBookmarkView() {
		if (this.bookmarkPane == null) {
			this.bookmarkPane = new BookmarksPane(this, viewerContext);
		}
		
		return this.bookmarkPane;
	}

	final View getCommentsView() {
		if (this.commentsPane == null) {
			this.commentsPane = new CommentsListPane(this, viewerContext);
		}
		
		return this.commentsPane;
	}
	
	private PdfViewerController getViewerContext() {
		return viewerContext;
	}

	private PdfDocument getDocument() {
		return viewerContext.getDocument();
	}

	@Override
	public void setZoom(float value) {
	}
	
	@Override
	public void onReset() {
		if (outlinePane != null) {
			try {
				// If reading the outline fails, the pane falls back to an empty outline.
				outlinePane.setOutline((getDocument() != null) ? getDocument().getOutlines() : null);
			} catch (PdfException e) {
				outlinePane.setOutline(null);
			}
		}

		if(bookmarkPane != null){
			// getDocument may be null here when no document is loaded.
			this.bookmarkPane.setBookmarks(getDocument());
		}
		
		if(commentsPane != null){
			this.commentsPane.loadComments(getDocument());
		}
	}
	
	public void refreshComments(PdfEvent event) {
		if(commentsPane != null){
			this.commentsPane.setComments(event);
		}
	}
	
	/**
	 * The order fixes the tab indices; showSearchTab relies on search being index 3.
	 */
	protected void setupTabs() {
		addTab(R.drawable.navpaneoutline, new ContentsTabFactory(this));
		addTab(R.drawable.navpanebookmark, new BookmarksTabFactory(this));
		
		addTab(R.drawable.navpanecomments, new AnnotationsTabFactory(this));
		addTab(R.drawable.navpanesearch, new SearchTabFactory(this));
	}
	
	public SearchPane getSearchView() {
		if (searchPane == null) {
			searchPane = new SearchPane(this, getViewerContext());
		}
		return searchPane;
	}

	/**
	 * Whatever the message says, it only refreshes the bookmark pane's current page.
	 */
	@Override
	public void showMessage(String message) {
		if(bookmarkPane != null){
			this.bookmarkPane.refreshCurrentPage();
		}
	}
	
	public void refreshSearch() {
		//	Clear the search pane if it has been created.
		if (searchPane != null) {
			searchPane.clearSearch();
		}
	}
	
	public void showSearchTab() {
		// focusQuery is called directly on searchPane, so selecting tab 3 must already have
		// created it.
		selectTab(3);
		searchPane.focusQuery();
	}
	
	/**
	 * Closes the panel only by turning off split screen. The controller's activity must be a
	 * ViewerActivity.
	 */
	public void hideSidePanel() {
		if (((ViewerActivity)viewerContext.getActivity()).isSplitScreen()) {
			((ViewerActivity)viewerContext.getActivity()).setSplitScreen(false);
		}
	}
}
