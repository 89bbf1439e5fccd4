/*
 * The constructor zeroes the page, scroll offset and scale and clears restoreNeeded; the fields
 * are package-visible for direct access.
 */
package com.solvalio.textReflow;

/**
 *	In-memory bundle for scroll position/zoom
 */

class ScrollState {
	
	ScrollState(TextReflowScrollView view) {
		scrollView = view;
		savedPage = 0;
		savedScrollY = 0;
		savedScale = 0.0f;
		restoreNeeded = false;
	}
	
	final TextReflowScrollView scrollView;
	int savedPage;
	int savedScrollY;
	float savedScale;
	boolean restoreNeeded;
}
