/*
 * Tree node for a document outline, holding a title, expansion state, depth level, child nodes and
 * attached outline actions.
 */
package com.solvalio.android.pdf;

import com.solvalio.android.pdfViewer.actions.Action;

import java.util.Vector;

public interface DocumentNode {
	public String getTitle();
	public boolean isLeaf();
	public int getChildCount();
	public int getLevel();
	public boolean isExpanded();
	public void setExpanded(boolean expanded);
	public Vector<DocumentNode> getChildren();
	public Vector<Action> getOutlines();
}
