/*
 * Dialog button handler that creates the document's ScriptEventRunner for the given activity and,
 * when processScripts was set, starts the document's script thread.
 */
package com.solvalio.android.render;

import android.app.Activity;
import android.content.DialogInterface;

import com.solvalio.notes.javascript.support.ScriptEventRunner;

class ViewerClickListener implements DialogInterface.OnClickListener {
	
	final PdfDocument doc;
	private final Activity activity;
	private final boolean processScripts;

	ViewerClickListener(PdfDocument pdfDocument, Activity activity, boolean processScripts) {
		this.doc = pdfDocument;
		this.activity = activity;
		this.processScripts = processScripts;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		 // Initialize scripting environment
        try
        {
        	// The host is assigned before startScriptThread is called; a Throwable from either
        	// step is printed, not rethrown, so scriptHost can be set while the thread never
        	// started.
        	doc.scriptHost = new ScriptEventRunner(doc, activity);
            if (processScripts) {
            	doc.startScriptThread();
            }
        }
        catch (Throwable err)
        {
            err.printStackTrace();
        }
	}
}
