package com.solvalio.android.pdfViewer.document;

import android.graphics.RectF;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.content.XRefTable;
import com.solvalio.android.pdf.io.PdfUtils;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfIndirectReference;
import com.solvalio.android.pdf.stream.PdfInteger;

import java.util.Vector;

/**
 * One node of the page tree with its inheritable attributes resolved: resources, media box, crop
 * box and rotation. Each falls back to the parent node's value when this node has no entry of its
 * own.
 */
public class PageNode {

	private int rotate;
	private RectF mediaBox;
	private RectF cropBox;
	private PageResources resources;
	private PdfDictionary pagesNode;

	protected PageNode(PdfDictionary pagesNode, PageNode parent, PdfDictionary rootPages) {
		this.pagesNode = rootPages;

		/*
		 * Retrieve the resources for this node. If they don't exist, inherit them from the parent node.
		 */
		PageResources parentPage = parent != null ? parent.getResources() : null;
		// The parent's resources are passed in so that resource lookups continue up the chain of
		// ancestors when a name is not found here.
		resources = new PageResources(parentPage, (PdfDictionary) pagesNode.get("Resources"));

		/*
		 * Retrieve the media box for this node. If it doesn't exist, inherit it from the parent node.
		 */
		mediaBox = PdfUtils.toRectF((PdfArray) pagesNode.get("MediaBox"));
		// If neither this node nor any ancestor has a MediaBox, the box stays null.
		if (mediaBox == null && parent != null) {
			mediaBox = parent.getMediaBox();
		}

		/*
		 * Retrieve the crop box for this node. If it doesn't exist, inherit it from the parent node.
		 */
		cropBox = PdfUtils.toRectF((PdfArray) pagesNode.get("CropBox"));
		if (cropBox == null && parent != null) {
			cropBox = parent.getCropBox();
		}

		/*
		 * Retrieve the rotation for this node. If it doesn't exist, inherit it from the parent node.
		 */
		rotate = PdfValueUtils.toInt(pagesNode.get("Rotate"));
		// This tests whether the entry is present, not whether it is zero, so an explicit Rotate
		// of 0 on this node still overrides the parent's rotation.
		if (pagesNode.get("Rotate") == null && parent != null) {
			rotate = parent.getRotate();
		}
	}

	public PageResources getResources() {
		return resources;
	}
	
	public RectF getMediaBox() {
		return mediaBox;
	}
	
	public RectF getCropBox() {
		return cropBox;
	}
	
	public int getRotate() {
		return rotate;
	}

	
	/**
	 * Loads the "Pages" nodes in the page tree of a Pdf file.
	 * 
	 * @param pagesNode
	 *            The current "Pages" node being loaded.
	 * @param parent
	 *            The parent type node of the current node being loaded.
	 * @param index
	 *            The current page number being loaded. This allows continuity of the page numbering.
	 * @param visitor
	 *            The visitor that is called for every page found.
	 * @return the page number following the last page loaded.
	 * @throws PdfException
	 *             if the "Pages" node is missing.
	 */
	public static int visitPages(PdfDictionary pagesNode, PageNode parent, int index, PageTreeVisitor visitor) throws PdfException {
		return visitPages(pagesNode, parent, index, visitor, new Vector());
	}

	/**
	 * The ancestors list holds the chain of Pages dictionaries from the root down to this node.
	 * Entries are compared by identity (==), so only the very same dictionary instance counts as a
	 * repeat.
	 */
	private static int visitPages(PdfDictionary pagesNode, PageNode parent, int index, PageTreeVisitor visitor, Vector ancestors) throws PdfException {
		if (pagesNode == null) {
			throw new PdfException("Missing Pages entry in file catalog."); //$NON-NLS-1$
		}
		for (int j = 0; j < ancestors.size(); ++j) {
			if (ancestors.get(j) == pagesNode) {
				throw new PdfException("Circular reference in page tree."); //$NON-NLS-1$
			}
		}
		// The node is pushed before its kids are visited and popped afterwards. Only a node
		// already on the current path counts as circular, so the same node reached from two
		// siblings is walked twice.
		ancestors.add(pagesNode);

		PageNode node = new PageNode(pagesNode, parent, visitor.getRootPages());

		PdfArray kidsRefs = (PdfArray) pagesNode.get("Kids"); //$NON-NLS-1$
		for (int i = 0; i < kidsRefs.size(); ++i) {
			PdfDictionary childNode = (PdfDictionary) kidsRefs.getObject(i);
			
			// Comparing with == works because nodeType only ever returns string literals, which
			// are interned.
			if (nodeType(childNode) == "Pages") { // page nodes			 //$NON-NLS-1$
				// The index is threaded through the recursion. For kids [Page, Pages holding 2
				// pages, Page], the pages get indices 0, 1, 2 and 3, and the call returns 4.
				index = visitPages(childNode, node, index, visitor, ancestors);
			} else {
				visitor.visitPage(node, childNode, index);
				++index;
			}
		}
		ancestors.remove(ancestors.size() - 1);
		return index;
	}
	
	/**
	 * Inserts a page in to a page tree where it would be appended to the end of the existing pages. The specified rotation, if different from the rotation of the page tree node, is set on
	 * the inserted page dictionary.
	 * 
	 * @return the reference to the inserted page.
	 */
	public static PdfIndirectReference insertPage(XRefTable xref, PdfDictionary pageTree, PdfDictionary pageDict, int rotation) {
		// Only this node's Count is incremented. The Counts of ancestors are left to the caller.
		PdfArray kids = (PdfArray) pageTree.get("Kids"); //$NON-NLS-1$
		
		if (kids == null) {
			kids = new PdfArray();
			pageTree.put("Kids", kids); //$NON-NLS-1$
		}
		
		PdfIndirectReference pageRef = kids.newRef(pageDict);
		pageDict.putIndirect("Parent", pageTree); //$NON-NLS-1$

		// The rotation is compared with this node's own Rotate entry only.
		inheritRotate(pageTree, pageDict, rotation);

		int count = PdfValueUtils.toInt(pageTree.get("Count")) + 1; //$NON-NLS-1$
		pageTree.put("Count", new PdfInteger(count)); //$NON-NLS-1$

		return pageRef;
	}


	/**
	 * Inserts a page in to a page tree at the specified index. The specified rotation, if different from the rotation of the page tree node the page is inserted in, is set on the inserted
	 * page dictionary.
	 * 
	 * @return the reference to the inserted page.
	 */
	public static PdfIndirectReference insertPageAt(XRefTable xref, PdfDictionary pageTree, PdfDictionary pageDict, int index, int rotation) {
		// The index counts pages within this subtree, starting at 0. An index at or past Count
		// appends to this node's own Kids.
		int count = PdfValueUtils.toInt(pageTree.get("Count")); //$NON-NLS-1$

		if (index < count) {
			PdfArray kids = (PdfArray) pageTree.get("Kids"); //$NON-NLS-1$

			int pageToInsertBefore = 0;
			for (int i = 0; i < kids.size(); ++i) {
				PdfDictionary node = (PdfDictionary) kids.getObject(i);
				if (nodeType(node) == "Pages") { //$NON-NLS-1$
					int count2 = PdfValueUtils.toInt(node.get("Count")); //$NON-NLS-1$

					// The test uses >= so that an index at the end of a child subtree goes into
					// that child. For kids [Pages with Count 2, Page] and index 2, the new page
					// becomes the last page of the child Pages node.
					if (pageToInsertBefore + count2 >= index) {
						PdfIndirectReference pageRef = insertPageAt(xref, node, pageDict, index - pageToInsertBefore, rotation);
						// The child's recursion has already raised its own Count, so each level
						// raises only its own.
						pageTree.put("Count", new PdfInteger(count + 1)); //$NON-NLS-1$
						return pageRef;
					}
					pageToInsertBefore += count2;
				} else {
					if (pageToInsertBefore == index) {
						PdfIndirectReference pageRef = kids.insert(pageDict, i);
						pageDict.putIndirect("Parent", pageTree); //$NON-NLS-1$

						inheritRotate(pageTree, pageDict, rotation);
						pageTree.put("Count", new PdfInteger(count + 1)); //$NON-NLS-1$
						
						return pageRef;
					}
					++pageToInsertBefore;
				}
			}
			// This is reached only when the kids hold fewer pages than Count claims. The page is
			// then appended to this node.
			return insertPage(xref, pageTree, pageDict, rotation);
		}

		PdfIndirectReference pageRef = ((PdfArray) pageTree.get("Kids")).newRef(pageDict); //$NON-NLS-1$
		pageDict.putIndirect("Parent", pageTree); //$NON-NLS-1$

		pageTree.put("Count", new PdfInteger(count + 1)); //$NON-NLS-1$

		inheritRotate(pageTree, pageDict, rotation);
		
		return pageRef;
	}

	/**
	 * Return the type of a page tree node.
	 * 
	 * @param node
	 *            the page node.
	 * @return either "Pages" or "Page".
	 */
	public static String nodeType(PdfDictionary node) {
		// A node is classified by whether it has a Kids entry, not by its Type entry.
		return node.get("Kids") != null ? "Pages" : "Page"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Remove a page, identified by the index, from a page tree. This method does not take care of removing the page from the xref and recalculating or clearing offsets.
	 * 
	 * @param pageTree
	 *            the page tree node to remove the page from.
	 * @param index
	 *            the index of the page within the page tree node.
	 */
	public static void removePage(PdfDictionary pageTree, int index) {
		// The index is relative to this subtree. An index past the last page removes nothing and
		// leaves every Count unchanged.
		PdfArray kids = (PdfArray) pageTree.get("Kids"); //$NON-NLS-1$

		int pageToRemove = 0;
		for (int i = 0; i < kids.size(); ++i) {
			PdfDictionary node = (PdfDictionary) kids.getObject(i);
			if (nodeType(node) == "Pages") { //$NON-NLS-1$
				int count2 = PdfValueUtils.toInt(node.get("Count")); //$NON-NLS-1$

				// The test is strict here, unlike insertion. For kids [Pages with Count 2, Page]
				// and index 2, the search skips the child Pages node and removes the leaf.
				if (pageToRemove + count2 > index) {
					removePage(node, index - pageToRemove);
					// Count is re-read after the recursion, so each level lowers only its own
					// Count.
					int count = PdfValueUtils.toInt(pageTree.get("Count")) - 1; //$NON-NLS-1$
					pageTree.put("Count", new PdfInteger(count)); //$NON-NLS-1$

					return;
				}
				pageToRemove += count2;
			} else {
				if (pageToRemove == index) {
					kids.remove(i);
					int count = PdfValueUtils.toInt(pageTree.get("Count")) - 1; //$NON-NLS-1$
					pageTree.put("Count", new PdfInteger(count)); //$NON-NLS-1$

					return;
				}
				++pageToRemove;
			}
		}
	}

	/**
	 * Sets the rotation on a page if it differs from the rotation of its parent page tree node.
	 * 
	 * @param pageTree
	 *            the parent page tree node of the page.
	 * @param pageNode
	 *            the page node.
	 * @param rotation
	 *            the rotation to apply to the page.
	 */
	private static void inheritRotate(PdfDictionary pageTree, PdfDictionary pageNode, int rotation) {
		int rotate = PdfValueUtils.toInt(pageTree.get("Rotate")); //$NON-NLS-1$

		// The page gets its own Rotate entry only when the rotation differs, so otherwise it
		// inherits the value.
		if (rotation != rotate) {
			pageNode.put("Rotate", new PdfInteger(rotation)); //$NON-NLS-1$
		}
	}
}
