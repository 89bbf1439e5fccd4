/*
 * Scrolls the path pane smoothly to the right edge of its layout, so the end of the path is shown.
 */
package com.solvalio.activities.viewer;

class ScrollToEndRunnable implements Runnable
{
	final FileBrowserActivity activity;
	ScrollToEndRunnable(FileBrowserActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void run()
	{
		activity.pathScroller.smoothScrollTo(activity.pathLayout.getRight(), 0);
	}
}
