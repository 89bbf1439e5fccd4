/*
 * Posted after a load when pageTarget is set and no page number was given. It passes the saved
 * page index plus one, together with the saved width and height.
 */
package com.solvalio.viewer.pager;

class ScrollToPositionRunnable implements Runnable {
	final DocumentLoadTask task;

	ScrollToPositionRunnable(DocumentLoadTask self) {
		task = self;
	}

	@Override
	public void run() {
		task.host.getScrollHost().scrollToPosition(
				task.pageTarget.getPageIndex() + 1,
				task.pageTarget.getWidth(),
				task.pageTarget.getHeight());

	}
}
