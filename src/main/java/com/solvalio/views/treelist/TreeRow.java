/*
 * One visible line of the tree list: the node it shows and the depth used to indent it.
 */
package com.solvalio.views.treelist;

import com.solvalio.android.pdf.DocumentNode;

public class TreeRow {
	final TreeListAdapter owner;
	public DocumentNode node;
	public int depth;
	
	public TreeRow(TreeListAdapter owner, DocumentNode node, int depth) {
		this.owner = owner;
		this.node = node;
		this.depth = depth;
	}
}
