package com.solvalio.android.pdfViewer.actions;

public class ResetFormAction extends Action {
	
	/** the action description */
	public static String DESCRIPTION = "Reset form action desc";

	/**
	 * get the description of the action
	 */
	@Override
	public String toString(){
		// DESCRIPTION is read at call time, so reassigning it changes this text.
		return DESCRIPTION;
	}

}
