package com.solvalio.android.pdfViewer.actions;

/**
 * Base class for all actions
 *  
 *
 */
public abstract class Action {
	
}
