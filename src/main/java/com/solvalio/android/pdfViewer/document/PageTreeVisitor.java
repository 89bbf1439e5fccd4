package com.solvalio.android.pdfViewer.document;

import com.solvalio.android.pdf.stream.PdfDictionary;

/**
 * Callback used by visitPages. getRootPages is called once per Pages node, and visitPage once per
 * leaf page.
 */
public interface PageTreeVisitor {

	/**
	 * Returns the root "Pages" node.
	 */
	public PdfDictionary getRootPages();
	
	
	/**
	 * Called when a page is encountered in a page tree.
	 * @param parent The page tree node that is the immediate parent of the page.
	 * @param page The page leaf node.
	 * @param pageIndex The index of the page in the document.
	 */
	public void visitPage(PageNode parent, PdfDictionary page, int pageIndex);
	
	
}
