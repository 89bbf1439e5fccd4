package com.solvalio.android.pdfViewer.actions;

import com.solvalio.android.render.PdfPage;

/**
 * An action to go to a page in this document
 */
public class GoToPageAction extends Action {
	
	/**
	 * This is public and non-final, so any code can change the text that toString returns for
	 * every instance.
	 */
	public static String DESCRIPTION = "Go to a page in this document";

	/** 
	 * the page index to navigate to
	 */
	private int pageIndex = 0;
	
	/** 
	 * the page count
	 */
	private int pageCount = 0;
	
	/**
	 * the zoom value to navigate to
	 */
	private double zoom = 0;
	
	private int zoomMode = 0;
	
	private PdfPage destination;
	
	/**
	 * Only stores the destination. pageIndex, pageCount and zoom stay 0 until their setters are
	 * called.
	 */
	public GoToPageAction(PdfPage destination){
		this.destination = destination;
	}
	
	public PdfPage getDestination() {
		return destination;
	}
	
	/**
	 * set the zoom of the document
	 * @param zoom
	 */
	public void setZoom(double zoom){
		this.zoom = zoom;
		// A zero or negative zoom selects mode 0, and any positive zoom selects mode 4. A later
		// setZoomMode overrides this without changing zoom.
		if (this.zoom <= 0)
		{
			zoomMode = 0;
		}
		else
		{
			zoomMode = 4;
		}
	}
	
	/**
	 * set the page index to navigate to
	 * @param aPageIndex index of the page
	 */
	public void setPageIndex(int aPageIndex){
		pageIndex = aPageIndex;
	}
	
	/**
	 * get the page index for the page to navigate to
	 * @return the index of the page to navigate to
	 */
	public int getPageIndex(){
		return pageIndex;
	}

	/**
	 * set the page count of the document
	 * @param aPageCount the page count of the document
	 */
	public void setPageCount(int aPageCount){
		pageCount = aPageCount;
	}
	
	/**
	 * get the page count of the document
	 * @return page count of the document
	 */
	public int getPageCount(){
		return pageCount;
	}
	
	/**
	 * get the zoom of the document
	 * @return value of zoom of the doucment
	 */
	public double getZoom(){
		return zoom;
	}
	
	public int getZoomMode() {
		return zoomMode;
	}
	
	public void setZoomMode(int n){
		zoomMode = n;
	}
	
	/**
	 * get the description of the action
	 * @return description of the action
	 */
	@Override
	public String toString()
	{
		return DESCRIPTION;
	}
}
