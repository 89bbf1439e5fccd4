/*
 * Fires on the Timer's own thread, so it posts the hide step to the UI thread.
 */
package com.solvalio.viewer.pager;

import java.util.TimerTask;

class HideTask extends TimerTask {
	final NavigationHider owner;

	HideTask(NavigationHider owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.host.getActivity().runOnUiThread(new HideRunnable(this));
	}
}
