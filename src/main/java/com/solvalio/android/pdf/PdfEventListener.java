package com.solvalio.android.pdf;

/**
 * interface representing an object that can respond to events from the viewer
 */
public interface PdfEventListener {

	/**
	 * this function is called when an event is triggered by the viewer
	 */
	public void onEvent(PdfEvent event);
}
