/*
 * An action carrying a Vector of OCG states, stored by reference. The state constants are 0 for
 * on, 1 for off and 2 for toggle.
 */
package com.solvalio.android.pdfViewer.actions;

import java.util.Vector;

public class SetOcgStateAction extends Action {

	public static String DESCRIPTION = "set ocg state desc";
	
	/* ocg states */
	public static int STATE_ON = 0;
	public static int STATE_OFF = 1;
	public static int STATE_TOGGLE = 2;
	
	
	private Vector ocgStates;
	
	public SetOcgStateAction(Vector aOcgStates){
		ocgStates = aOcgStates;
	}
}
