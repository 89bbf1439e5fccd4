/*
 * Timer task whose run, on the Timer's thread, posts ZoomHideRunnable to the activity's UI thread.
 */
package com.solvalio.viewer.pager;

import java.util.TimerTask;

class ZoomHideTask extends TimerTask {
	final ScrollbarTouchHandler owner;

	ZoomHideTask(ScrollbarTouchHandler touchHandler) {
		this.owner = touchHandler;
	}

	@Override
	public void run() {
		owner.host.getActivity().runOnUiThread(new ZoomHideRunnable(this));
	}
}
