/*
 * Lists the document and editing states that action bar delegates switch between; NODOCUMENT is
 * the starting state.
 */
package com.solvalio.viewer.actionbar;

public enum DocumentMode {
	NODOCUMENT,
	DEFAULT,
	THUMBNAIL,
	REFLOW,
	REFLOW_SEARCH,
	ANNOT,
	ANNOT_STAMP,
	ANNOT_SHAPE,
	ANNOT_WIDGET,	
	ANNOT_SIGNATURE_UNSIGNED,	
	ANNOT_UNSUPPORTED,
	DRAWINGTOOL,
	DRAWINGTOOL_SHAPE,
	DRAWINGTOOL_SIGNATURE
}
