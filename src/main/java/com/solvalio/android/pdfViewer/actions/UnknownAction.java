package com.solvalio.android.pdfViewer.actions;

/**
 * For creating an unknown action is the action type in PDF file is not a know pdf action type
 *
 */
public class UnknownAction extends Action {
	
	/** the action description */
	public static String DESCRIPTION = "unknown action";
	
	/**
	 * get the description of the action
	 */
	@Override
	public String toString(){
		// Fixed text, independent of DESCRIPTION. Changing DESCRIPTION leaves this unchanged.
		return "Unknown action";
	}

}
