/*
 * Hides the scrollbar handler's zoom overlay, on the UI thread where ZoomHideTask posts it.
 */
package com.solvalio.viewer.pager;

import android.view.View;

class ZoomHideRunnable implements Runnable {
	final ZoomHideTask owner;

	ZoomHideRunnable(ZoomHideTask zoomHideTask) {
		this.owner = zoomHideTask;
	}

	@Override
	public void run() {
		owner.owner.getZoomOverlay().setVisibility(View.INVISIBLE);
	}
}
