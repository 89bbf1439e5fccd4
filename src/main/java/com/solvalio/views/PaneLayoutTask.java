package com.solvalio.views;

/**
 * Queued from onMeasure. Invalidates last so the redraw uses the new divider bounds.
 */
class PaneLayoutTask implements Runnable
{
	final NavigationPane pane;
	PaneLayoutTask(NavigationPane thePane) {
		pane = thePane;
	}
	
	public void run() {
		// Layout the positioning of the tabs within the
		// tab pane
		pane.tab.refreshTabs();
		
		pane.updateDividerBounds();
		pane.postInvalidate();
	}
}
