/*
 * Side-panel pane that lists the document's annotations in an expandable list. It shows a centered
 * spinner while they load and a "no comments" label when none are found. Loading starts in the
 * constructor only if a document is already open; otherwise it starts later through loadComments.
 * Both paths add the spinner and pass this pane as the callback, so onComplete can remove the
 * spinner. Tapping a child selects it, asks the viewer to locate that annotation and closes the
 * side panel. setComments applies a document event to the list, then adds or removes the empty
 * label to match the new group count.
 */
package com.solvalio.views;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvalio.activities.viewer.R;
import com.solvalio.android.pdf.PdfEvent;
import com.solvalio.android.pdf.annotations.AnnotationInfo;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.viewer.pager.LocationTrackingViewer;
import com.solvalio.viewer.pager.PdfViewerController;

public class CommentsListPane extends FrameLayout implements ExpandableListView.OnChildClickListener, LoadCallback {
	
	private NavigationTab navigationTab;
	
	private PdfViewerController viewerContext;
	private AnnotationsListView commentsList;
	private TextView emptyView;
	
	public CommentsListPane(NavigationTab nvigationTab, PdfViewerController viewerContext) {
		super(nvigationTab.getContext());
		this.navigationTab = nvigationTab;
		this.viewerContext = viewerContext;
		
		commentsList = new AnnotationsListView(nvigationTab.getContext());
		commentsList.setOnChildClickListener(this);
		
		addView(commentsList);
		
		// trigger comment list loading only if we have document, otherwise wait until viewer loads new document 
		if(viewerContext.getDocument() != null){
			showLoadingIndicator();
			commentsList.loadAnnotations(viewerContext.getDocument(), this);
		}
	}
	
	/**
	 * Adds a ProgressBar to the view so the user is aware that the comments are loading
	 */
	private void showLoadingIndicator(){
		ProgressBar pb = new ProgressBar(getContext());
		pb.setIndeterminate(true);
		pb.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		((FrameLayout.LayoutParams)pb.getLayoutParams()).gravity = Gravity.CENTER;
		addView(pb);
	}
	
	/**
	 * The controller is cast to LocationTrackingViewer, so it must be one. Nothing happens if the
	 * list reports no selected annotation.
	 */
	private void onCommentClicked() {
		AnnotationInfo selAnn = commentsList.getSelectedAnnotation();
		
		if (selAnn != null) {
			((LocationTrackingViewer)viewerContext).findAnnotationView(selAnn.getDictionary(), selAnn.getIndex());
			this.navigationTab.hideSidePanel();
		}
	}
	
	public void onDetach() {
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Returning true marks the click as handled.
		commentsList.selectChild(groupPosition, childPosition, true);
		onCommentClicked();
		return true;
	}
	
	/**
	 * Built once and reused, so it can be detached and reattached. Callers check getParent before
	 * addView so it is never added twice.
	 */
	private TextView getEmptyView(){
		if(this.emptyView == null){
			emptyView = new TextView(getContext());
			emptyView.setTextColor(Color.LTGRAY);
			emptyView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			((FrameLayout.LayoutParams)emptyView.getLayoutParams()).gravity = Gravity.CENTER;
			emptyView.setText(getContext().getResources().getString(R.string.nocomments));
			emptyView.setTextSize(20);
		}
		
		return this.emptyView;
	}

	@Override
	public void onComplete() {
		// remove the ProgressBar
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if(v instanceof ProgressBar){
				removeViewAt(i);
				break;
			}
		}
	
		
		// The label appears only if loading produced no groups and the label is not already
		// attached.
		if(commentsList.getGroupCount() == 0 && getEmptyView().getParent() == null){	
			addView(this.getEmptyView());
		}
	}

	public void loadComments(PdfDocument doc) {
		
		onDetach();
		//clear the "No comments" message
		if(this.emptyView != null){
			removeView(emptyView);
		}
				
		// show the progress bar until the comments are loaded
		showLoadingIndicator();

		commentsList.loadAnnotations(doc, this);
	}

	/**
	 * Unlike onComplete, this also takes the label away when groups exist.
	 */
	public void setComments(PdfEvent event) {

		commentsList.onDocumentEvent(event);
			
		if(commentsList.getGroupCount() == 0){
			if(getEmptyView().getParent() == null){
				addView(this.getEmptyView());
			}
		}else{
			if(emptyView != null){
				removeView(emptyView);
			}
	}
	
}
}
