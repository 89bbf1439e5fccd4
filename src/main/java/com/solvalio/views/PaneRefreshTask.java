package com.solvalio.views;

/**
 * Queued from toggleExpanded; same steps as PaneLayoutTask, invalidating last so the redraw picks
 * up new bounds.
 */
class PaneRefreshTask implements Runnable
{
	final NavigationPane pane;
	PaneRefreshTask(NavigationPane thePane) { pane = thePane; } 
	public void run() {
		// Layout the positioning of the tabs within the
		// tab pane
		pane.tab.refreshTabs();
				
		pane.updateDividerBounds();
		pane.postInvalidate();
	}
}
