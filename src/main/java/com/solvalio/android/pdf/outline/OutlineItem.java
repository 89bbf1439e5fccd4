/*
 * Builds one node of a document outline tree from its PDF dictionary and recursively creates its
 * child nodes. The constructor reads the title, a collapsed state from a negative Count, actions
 * from A or Dest, an RGB color from C and flags from F, and walks the child chain from First. With
 * keepFullTree set, the source dictionaries and document are also stored; otherwise those fields
 * stay null. Depth queries such as getLevel climb through parent links.
 */
package com.solvalio.android.pdf.outline;

import android.graphics.Color;

import com.solvalio.android.pdf.DocumentNode;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.util.ActionUtil;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfNull;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdfViewer.actions.Action;
import com.solvalio.android.pdfViewer.actions.GoToPageAction;
import com.solvalio.android.pdfViewer.document.OptionalContentConfig;
import com.solvalio.android.pdfViewer.document.PageBox;
import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.render.PdfDocument;

import java.util.IdentityHashMap;
import java.util.Vector;

public class OutlineItem implements DocumentNode {
	private DocumentNode parent;
	private String title;
	private Vector<DocumentNode> children;
	private Vector<Action> actions;
	/**
	 * Stays true unless Count is negative or setExpanded changes it.
	 */
	private boolean expanded = true;
	/**
	 * Packed color from Color.rgb; stays 0 when C is absent or not an array.
	 */
	private int color;
	private int flags;
	// direct references to PDF objects are also kept in these fields
	private PdfDictionary dictionary;
	private PdfDictionary parentDictionary;
	private PdfDocument resolver;
	
	/**
	 * Shared setup for the public constructor, which then replaces the children vector after
	 * loadDestination has run.
	 */
	private OutlineItem(DocumentNode parent) {
		this.parent = parent;
		actions = new Vector<Action>();
		children = new Vector<DocumentNode>();
	}
	
	public OutlineItem(OutlineItem parent, PdfDictionary outlineDictionary, PdfDictionary parentDictionary, PdfDocument docResolver, DestinationTable destTable, OptionalContentConfig layers, boolean keepFullTree) throws PdfException {
		this(parent);
		
		// Without keepFullTree, dictionary, parentDictionary and resolver remain null.
		if (keepFullTree) {
			dictionary = outlineDictionary;
			this.parentDictionary = parentDictionary;
			resolver = docResolver;	
		}		
		
		if (outlineDictionary.get("Title") != null)
			title = outlineDictionary.get("Title").stringValue();
		
		// A negative Count such as -3 marks the item closed; zero or positive counts leave it
		// expanded.
		if (PdfValueUtils.toInt(outlineDictionary.get("Count")) < 0) {
			// the tree node where this item is root is collapsed
			expanded = false;
		}
		
		// Fill in the hyperlinks...
		loadDestination(outlineDictionary, destTable, layers);		

		// Treat the children
		children = new Vector<DocumentNode>();
		PdfDictionary childDictionary;
		PdfObject currentChildObj;
		// Children are read from First along Next links. The walk stops after the entry that is
		// the same object as Last, or when Next is missing, PdfNull, not a dictionary or an entry
		// already visited.
		IdentityHashMap<PdfObject, Boolean> visitedChildren = new IdentityHashMap<PdfObject, Boolean>();
		currentChildObj = outlineDictionary.get("First");
		// put returns the previous value, so meeting the same dictionary again yields TRUE and
		// ends the loop, which stops cycles in Next links.
		while (currentChildObj != null && currentChildObj instanceof PdfDictionary
				&& visitedChildren.put(currentChildObj, Boolean.TRUE) == null) {
			childDictionary = (PdfDictionary) currentChildObj;
			// Recursion builds the whole subtree depth first, with this item as the child's parent
			// and outlineDictionary as its parentDictionary.
			OutlineItem childItem = new OutlineItem(this,childDictionary,outlineDictionary,docResolver,destTable, layers,keepFullTree);
			children.add(childItem);
			
			// Comparison is by identity, so a distinct but equal Last object does not end the walk
			// here.
			if (currentChildObj == outlineDictionary.get("Last")) {
				break;
			}
			
			currentChildObj = childDictionary.get("Next");
			if (currentChildObj instanceof PdfNull)
				currentChildObj = null;
		}
		
		PdfObject obj = outlineDictionary.get("C");
		if (obj != null && obj instanceof PdfArray) {
			PdfArray colorArray = (PdfArray)obj;
			// Components run from 0 to 1 and are scaled to 0..255 with truncation, so 0.5 gives
			// 127.
			color = Color.rgb(
					(int) (PdfValueUtils.toFloat(colorArray.getObject(0)) * 255),
					(int) (PdfValueUtils.toFloat(colorArray.getObject(1)) * 255),
					(int) (PdfValueUtils.toFloat(colorArray.getObject(2)) * 255)
					); 
		}
		
		// Outline item flags
		obj = outlineDictionary.get("F");
		if (obj != null && obj instanceof PdfInteger) 
			flags = ((PdfInteger)obj).getValue();

	}

	private void loadDestination(PdfDictionary outlineDictionary, DestinationTable destTable, OptionalContentConfig layers) throws PdfException {
		PdfDictionary actionDict = (PdfDictionary)outlineDictionary.getExact("A");
		PdfObject destObject = outlineDictionary.getExact("Dest");
		// A takes precedence: when both keys are present, Dest is not read for actions.
		if (actionDict != null) {
			Vector<Action> chain = new Vector<Action>();
			ActionUtil.buildActionChain(actionDict, chain, destTable, layers);
			// add the actions to the actions list.
			for (int i = 0; i < chain.size(); i++)
				actions.add(chain.get(i));			
		} else if (destObject != null) {
			// An unresolvable destination adds no action, leaving the list empty.
			PageBox destLocation = destTable.resolveDestination(destObject);
			if (destLocation != null) {
				GoToPageAction globalDestAction = new GoToPageAction(destLocation.getPage());
				ActionUtil.applyGoToDestination(globalDestAction, destLocation);
				actions.add(globalDestAction);
			}
		}		
	}
	
	@Override
	public Vector<Action> getOutlines() {
		return actions;
	}

	@Override
	public int getLevel() {
		// Depth below the root item, which is level 0.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	@Override
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	
	@Override
	public boolean isLeaf() {
		// True both for a null and for an empty children vector.
		return (children == null || children.size() == 0);
	}
	
	@Override
	public int getChildCount() {
		return (children == null ? 0 : children.size());
	}
	
	@Override
	public Vector<DocumentNode> getChildren() {
		return children;
	}
	
	@Override
	public String getTitle() {
		return title;
	}
	
	@Override
	public boolean isExpanded() {
		return expanded;
	}
	
	@Override
	public String toString() {
		return title;
	}
}
