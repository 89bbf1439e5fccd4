/*
 * Shows a DocumentNode tree as a flat list. rows holds one TreeRow per visible node, in pre-order
 * with its depth, and getView turns each row into an indented TreeListRow. Clicking an expand icon
 * splices the node's descendants into or out of rows in place instead of rebuilding, then flips
 * the node's expanded flag and redraws. The root itself never gets a row, so its children sit at
 * depth 0.
 */
package com.solvalio.views.treelist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvalio.activities.viewer.R;
import com.solvalio.activities.viewer.ViewerActivity;
import com.solvalio.android.pdf.DocumentNode;
import com.solvalio.viewer.search.ViewUtils;

import java.util.Vector;

public class TreeListAdapter extends BaseAdapter implements View.OnClickListener {
	private DocumentNode root;
	private Vector<TreeRow> rows;
	private TreeListView listView;
	private Context context;
	/**
	 * The label is computed once and shared by all adapters, so it keeps the text from the first
	 * context that asked for it.
	 */
	private static String emptyLabel;

	public TreeListAdapter(Context context, DocumentNode root, TreeListView listView) {
		this.listView = listView;
		this.context = context;
		this.root = root;

		buildRows();
	}

	private void buildRows() {
		rows = new Vector<TreeRow>();

		// Only the root's children get rows at depth 0, with their expanded subtrees added beneath
		// them.
		Vector<DocumentNode> roots = root.getChildren();
		for (DocumentNode r : roots)
			addRows(r, 0);
	}

	private void removeSubtree(DocumentNode node) {
		// Rows are matched by node identity, and only the first match is removed. The recursion
		// visits every child even under collapsed nodes, where no row matches and nothing is
		// removed.
		for (TreeRow r : rows)
			if (r.node == node) {
				rows.remove(r);
				break;
			}

		// Recursively remove all of the sub-trees.
		Vector<DocumentNode> children = node.getChildren();
		for (DocumentNode child : children)
			removeSubtree(child);
	}

	/**
	 * Adds node, then its descendants in pre-order when it is expanded.
	 */
	private void addRows(DocumentNode node, int level) {
		rows.add(new TreeRow(this, node, level));

		if (node.isExpanded()) {
			Vector<DocumentNode> children = node.getChildren();
			for (DocumentNode child : children)
				addRows(child, level + 1);
		}
	}

	private void insertRows(DocumentNode node, int position, int level) {

		// Each child is inserted at position + 1 in reverse order, so the first child ends up
		// right after the node. Example: for A at 5 with children B and C, C goes in at 6 and then
		// B at 6, giving A, B, C.
		rows.insertElementAt(new TreeRow(this, node, level), position);

		// Descendants are inserted only when the node has children and is expanded.
		if (node.isLeaf() || !node.isExpanded())
			return;
		
		// When expanding, we have to insert them in reverse order.
		Vector<DocumentNode> children = node.getChildren();
		for (int i = children.size() - 1; i >= 0; i--)
			insertRows(children.get(i), position + 1, level + 1);
	}

	private String getEmptyLabel() {
		if (emptyLabel == null) {
			emptyLabel = "(" + context.getString(R.string.empty) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return emptyLabel;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int i) {
		return rows.elementAt(i);
	}

	@Override
	public long getItemId(int i) {
		// Ids are positions, so they change whenever rows are inserted or removed.
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup listViewParent) {

		TreeRow treeRow = rows.get(position);
		TreeListRow row = null;
		// A new row gets its indent in the constructor, but a recycled row must be re-indented for
		// this row's depth.
		if (view == null)
			row = new TreeListRow(context, treeRow);
		else {
			row = (TreeListRow) view;
			row.setIndent(treeRow.depth);
		}
		
		// A leaf's icon is hidden and unclickable; otherwise isExpanded() chooses the expanded or
		// collapsed image.
		if (treeRow.node.isLeaf()) {
			row.icon.setVisibility(View.INVISIBLE);
			row.icon.setOnClickListener(null);
		} else {
			row.icon.setVisibility(View.VISIBLE);
			row.icon.setClickable(false);
			row.icon.setOnClickListener(this);
			if (treeRow.node.isExpanded())
				row.icon.setImageResource(com.solvalio.activities.viewer.R.drawable.expanded);
			else
				row.icon.setImageResource(com.solvalio.activities.viewer.R.drawable.collapsed);
		}

		row.item = treeRow;

		String title = treeRow.node.getTitle();
		String label = ViewUtils.isBlank(title) ? getEmptyLabel() : title;
		row.label.setText(label);

		// The selected row uses highlightColors[2] as a background resource. Other rows use
		// highlightColors[0] at even positions and [1] at odd positions, as colours.
		if (position == listView.getSelectedPosition())
			row.setBackgroundResource(ViewerActivity.highlightColors[2]);
		else if (position % 2 == 0)
			row.setBackgroundColor(ViewerActivity.highlightColors[0]);
		else
			row.setBackgroundColor(ViewerActivity.highlightColors[1]);
		
		return row;
	}

	@Override
	public void onClick(View v) {
		// The clicked icon's parent is cast to the TreeListRow that getView filled.
		TreeListRow row = (TreeListRow) v.getParent();
		TreeRow item = row.item;
		DocumentNode node = item.node;

		boolean expanded = node.isExpanded();
		if (expanded) {
			Vector<DocumentNode> children = node.getChildren();
			for (DocumentNode child : children)
				removeSubtree(child);
		} else {
			// Children go in, in reverse order, at the index just after the clicked row.
			// insertRows also brings back grandchildren whose nodes are still flagged expanded.
			int position = rows.indexOf(item) + 1;
			Vector<DocumentNode> nodes = node.getChildren();
			for (int i = nodes.size() - 1; i >= 0; i--)
				insertRows(nodes.get(i), position, item.depth + 1);
		}
		
		// The stored flag is the opposite of the value from before the click.
		node.setExpanded(!expanded);

		node.getLevel();

		// Positions shift after the splice, so the selection is cleared.
		listView.setSelectedPosition(-1, false);
		notifyDataSetChanged();
	}
}
