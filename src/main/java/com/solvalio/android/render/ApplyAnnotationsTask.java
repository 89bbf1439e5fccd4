/*
 * Runnable that fires the open event on doc.scriptHost for each JavaScriptAction among the
 * document's script values, skipping other values, then fires it for doc.openActionScript when
 * that is set.
 */
package com.solvalio.android.render;

import com.solvalio.android.pdfViewer.actions.JavaScriptAction;

class ApplyAnnotationsTask implements Runnable {
	final PdfDocument doc;

	ApplyAnnotationsTask(PdfDocument pdfDocument) {
		this.doc = pdfDocument;
	}
	
	@Override
	public void run() {
		if (doc.getScripts() != null) {
            for (Object nameSet : doc.getScripts().values()) {
                if (nameSet instanceof JavaScriptAction) {
                    doc.scriptHost.fireOpen((JavaScriptAction)nameSet);
                }
            }
        }
		
		if (doc.openActionScript != null) {
			doc.scriptHost.fireOpen(doc.openActionScript);
        }
		
	}

}
