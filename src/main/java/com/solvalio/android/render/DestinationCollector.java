/*
 * Page tree visitor that appends a new PdfPage to doc.pages for each visited page, in visit order,
 * starting from the pages root it was given; DestinationTable later indexes those pages by
 * reference.
 */
package com.solvalio.android.render;

import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdfViewer.document.PageNode;
import com.solvalio.android.pdfViewer.document.PageTreeVisitor;

class DestinationCollector implements PageTreeVisitor {
	
	final PdfDocument doc;
	private final PdfDictionary rootPages;

	DestinationCollector(PdfDocument pdfDocument, PdfDictionary newRoot) {
		this.doc = pdfDocument;
		this.rootPages = newRoot;
	}
	
		@Override
		public void visitPage(PageNode pageNode, PdfDictionary pageDict, int index) {
			doc.pages.add(new PdfPage(doc, pageDict, pageNode));		
		}

		@Override
		public PdfDictionary getRootPages() {
			return rootPages;
		}
	}
