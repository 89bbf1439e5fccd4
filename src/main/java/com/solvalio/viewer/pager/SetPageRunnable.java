/*
 * Posted after a load when the load task was given a page number other than -1.
 */
package com.solvalio.viewer.pager;

class SetPageRunnable implements Runnable {
	final DocumentLoadTask task;

	SetPageRunnable(DocumentLoadTask self) {
		task = self;
	}

	@Override
	public void run() {
		task.host.getScrollHost().goToPage(task.pageIndex);
	}
}
