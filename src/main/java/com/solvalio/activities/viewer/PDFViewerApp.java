/*
 * Application subclass that holds a process-wide ready flag, set and read through its accessor
 * pair. The engine and loading fields start as null and false.
 */
package com.solvalio.activities.viewer;

import android.app.Application;
import com.solvalio.android.render.PdfDocument;

public class PDFViewerApp extends Application  {

	private PdfDocument viewerEngine = null;

	
	private boolean ready = false;
	private boolean loading = false;
	
	
	public PDFViewerApp() {
	}
	
	
	public void setReady(boolean ready) {
		this.ready = ready;
	}
	
	public boolean getReady() {
		return this.ready;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
