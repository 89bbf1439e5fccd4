package com.solvalio.android.pdfViewer.actions;

/**
 * An action for hiding a field in a remote document
 *
 */
public class ShowHideFieldAction  extends Action {
	
	/**
	 * action description
	 */
	public static String DESCRIPTION = "show hide a field";

	/**
	 * the name of the field to show hide
	 */
	private String fieldName;
	
	/**
	 * if the field is to be hidden
	 */
	private boolean hidden;

	/**
	 * constructor for creating an action for hiding fields in a remote document
	 * @param aFieldName name of the field to hide
	 * @param aHideEntry boolean value of if the field is to be hidden
	 */
	public ShowHideFieldAction(String aFieldName, boolean aHideEntry)
	{
		// Stores both values as given. A true aHideEntry marks the field to be hidden, false to be
		// shown. Neither value has a getter.
		fieldName = aFieldName;
		hidden = aHideEntry;
	}
	
	/**
	 * get the action description
	 */
	@Override
	public String toString()
	{
		return "";
	}
		
}
