package com.solvalio.android.pdfViewer.actions;

import com.solvalio.android.pdf.stream.PdfArray;

/**
 * Action type to use for destinations within the document
 * 
 */

public class ReferenceAction extends Action {

	//the name of the destination
	private String name;
	
	//page number of the destination
	public int pageNumber;
	
	//the destination array 
	private PdfArray destination;

	/**
	 * destination stays null until setDestination is called, and getDestination returns null
	 * before then.
	 */
	public ReferenceAction(String aName, int aPageNumber){
		name = aName;
		// pageNumber is public, so code can change it directly. getPageNumber returns whatever it
		// holds.
		pageNumber = aPageNumber;
	}
	
	/**
	 * get the name of the destination
	 * @return
	 */
	public String getName(){
		return name;
	}
	
	/**
	 * set the destination array object
	 * @param dest
	 */
	public void setDestination(PdfArray dest){
		destination = dest;
	}
	
	/**
	 * return the page number of the destination
	 * @return
	 */
	public int getPageNumber() {
		return pageNumber;
	}

	public PdfArray getDestination(){
		return destination;
	}
}
