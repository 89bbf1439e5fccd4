/*
 * Side-panel pane that shows the document outline as a tree list. A centered "no outline" label
 * appears when a document is open but the list has no rows. setOutline can be called again for a
 * new document: it clears the selection, drops the label, sets the new root and adds the label
 * again if needed. Tapping a row marks it selected, passes that row's node outlines to the viewer
 * host's applyDisplayModes and closes the side panel.
 */
package com.solvalio.views;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvalio.activities.viewer.R;
import com.solvalio.android.pdf.DocumentNode;
import com.solvalio.viewer.pager.PdfViewerController;
import com.solvalio.views.treelist.TreeListRow;
import com.solvalio.views.treelist.TreeListView;
import com.solvalio.views.treelist.TreeRow;

public class DocOutlinePane extends FrameLayout implements AdapterView.OnItemClickListener {
	
	private NavigationTab navigationTab;
	private PdfViewerController viewerContext;
	private TreeListView outlineList;
	private TextView emptyView;
	
	public DocOutlinePane(NavigationTab navigationTab, PdfViewerController viewerContext, DocumentNode outlines) {
		super(navigationTab.getContext());
		this.navigationTab = navigationTab;
		this.viewerContext = viewerContext;
		
		outlineList = new TreeListView(navigationTab.getContext());
		outlineList.setOnItemClickListener(this);
		// Runs before the list is attached, so a label added here comes before the list among the
		// children.
		setOutline(outlines);
		addView(outlineList);
	}

	private TextView getEmptyView(){
		if(this.emptyView == null){
			emptyView = new TextView(getContext());
			emptyView.setTextColor(Color.LTGRAY);
			emptyView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			((FrameLayout.LayoutParams)emptyView.getLayoutParams()).gravity = Gravity.CENTER;
			emptyView.setText(getContext().getResources().getString(R.string.nooutline));
			emptyView.setTextSize(20);
		}
		
		return this.emptyView;
	}
	
	public void clearSelection() {
		if (outlineList != null) {
			outlineList.setSelectedPosition(-1);
		}
	}
	
	public void setOutline(DocumentNode outline) {
		clearSelection();
		// Removed only when attached, so repeated calls leave no stale label behind.
		if (emptyView != null && emptyView.getParent() != null) {
			removeView(emptyView);
		}
		outlineList.setRoot(outline);
		
		// No label is shown while no document is loaded, even though the list is then empty.
		if (viewerContext.getDocument() != null && (outlineList.getAdapter() == null || outlineList.getAdapter().getCount() == 0)) {
			addView(this.getEmptyView());
		}
	}
	
	void onOutlineEntrySelected(TreeRow row) {
		viewerContext.getHost().applyDisplayModes(row.node.getOutlines());
		navigationTab.hideSidePanel();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		outlineList.setSelectedPosition(position);
		// The clicked view is cast to TreeListRow, whose item is the row data for this position.
		onOutlineEntrySelected(((TreeListRow)v).item);
	}

}
