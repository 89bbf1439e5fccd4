/*
 * The three ways ExtendedPdfView shows a document: scrolling pages, thumbnails or reflowed text.
 */
package com.solvalio.viewer;

public enum DisplayMode {		
	CONTINUOUS,
	THUMBNAIL,
	REFLOW
}
