/*
 * Runs on the UI thread and hides the viewer chrome once a HideTask fires.
 */
package com.solvalio.viewer.pager;

import android.view.View;

import com.solvalio.viewer.ExtendedPdfView;

class HideRunnable implements Runnable {
	final HideTask task;

	HideRunnable(HideTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		((ExtendedPdfView) task.owner.host.getHost()).setChromeVisibility(View.INVISIBLE);
	}
}
