package com.solvalio.android.pdfViewer.actions;

/**
 * Action for open web a link
 *
 */
public class OpenWebLinkAction extends Action {
	
	public static String DESCRIPTION = "Open a web link";

	/**
	 * the url to open
	 */
	private String url;
	
	/**
	 * create and action to open a web link
	 * @param aUrl url to open
	 */
	public OpenWebLinkAction(String aUrl){
		url = aUrl;
	}
	
	/**
	 * get the url 
	 * @return url
	 */
	public String getUrl(){
		return url;
	}
	
	/**
	 * get the action description
	 */
	@Override
	public String toString()
	{
		// Appends the url directly, so a null url prints as "null". DESCRIPTION is not used.
		return "Open a web link " + getUrl();
	}
}
