package com.solvalio.android.pdfViewer.actions;

/**
 * Description of the open file action
 *
 */

public class OpenFileAction extends Action {
	
	/** the action description */
	public static String DESCRIPTION = "open file";
	
	/** the path to the file to open */
	private String filePath;
	
	/**
	 * constructor for the action
	 * @param aFilePath path to the file to open
	 */
	public OpenFileAction(String aFilePath){
		filePath = aFilePath;
	}
	
	/**
	 * get the file path to the file which is to be opened
	 * @return
	 */
	public String getFilePath(){
		return filePath;
	}
	
	/**
	 * get the action description
	 */
	@Override
	public String toString(){
		// A null path prints as "null" through string concatenation. DESCRIPTION is not used here.
		return "open file "+getFilePath();
	}
}
