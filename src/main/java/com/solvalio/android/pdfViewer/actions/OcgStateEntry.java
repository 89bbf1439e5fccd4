/*
 * Holds a mode and a Vector, with the Vector stored by reference rather than copied.
 */
package com.solvalio.android.pdfViewer.actions;

import java.util.Vector;

public class OcgStateEntry {

	private Vector ocgList;
	
	private int mode;
	
	public OcgStateEntry(int aMode, Vector aOcgList){
		mode = aMode;
		ocgList = aOcgList;
	}
}
