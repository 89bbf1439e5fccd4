/*
 * List view that shows a DocumentNode tree. A non-null root gets a fresh TreeListAdapter, while
 * null detaches the adapter and leaves the list empty.
 */
package com.solvalio.views.treelist;

import android.content.Context;

import com.solvalio.android.pdf.DocumentNode;
import com.solvalio.views.ScrollableListView;

public class TreeListView extends ScrollableListView {
	private TreeListAdapter adapter;

	public TreeListView(Context context) {
		super(context);
	}


	public void setRoot(DocumentNode root)
	{
		if (root == null)
			setAdapter(null);	
		else {
			adapter = new TreeListAdapter(getContext(), root, this);
			setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
}
