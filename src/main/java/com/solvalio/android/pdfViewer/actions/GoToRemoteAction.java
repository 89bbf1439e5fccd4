package com.solvalio.android.pdfViewer.actions;

/**
 * Action for navigating to another document
 *
 */
public class GoToRemoteAction extends Action {
	
	/**
	 * description of the action in printable string format
	 */
	public static String DESCRIPTION = "Go to a page in another document";
	
	/** 
	 * the file path to the remote document which to navigate to
	 */
	private String filePath;
	
	/**
	 * the page number of the remote document
	 */
	private int pageIndex;
	
	/**
	 * create a new remote document navigator
	 * @param aFilePath file path of the remote document to navigate to
	 * @param aPageIndex page index of the remote document to navigate to
	 */
	public GoToRemoteAction(String aFilePath, int aPageIndex)
	{
		// Both values are stored as given. The path is not checked, and the index is not compared
		// against any page count.
		filePath = aFilePath;
		pageIndex = aPageIndex;
	}
	
	/**
	 * get the page index 
	 * @return the page index
	 */
	public int getPageIndex(){
		return pageIndex;
	}
	
	/**
	 * get the file path to the remote document
	 * @return
	 */
	public String getFilePath(){
		return filePath;
	}
	
	/**
	 * get the action description
	 */
	@Override
	public String toString()
	{
		// Same text for every instance. Neither path nor index is included.
		return DESCRIPTION;
	}
}
