package com.solvalio.android.pdfViewer.actions;

/**
 * Action description for display purposes
 *
 */
public class ActionDescription extends Action {
	
	/** the action description */
	public static String DESCRIPTION = "action type descript";
	
	private String text;
	
	/**
	 * constructor for creating action description object
	 * @param aText the text to display
	 */
	public ActionDescription(String aText){
		text = aText;
	}

	/**
	 * get the action description
	 */
	@Override
	public String toString(){
		// For text "Next" this gives "action type descript: Next". Null text prints as null.
		return DESCRIPTION + ": " + text;
	}

}
