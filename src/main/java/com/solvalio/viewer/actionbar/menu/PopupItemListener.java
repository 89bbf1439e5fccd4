/*
 * Forwards a pick from the overflow popup to the activity as an options-panel menu selection, and
 * returns the activity's result.
 */
package com.solvalio.viewer.actionbar.menu;

import android.view.MenuItem;
import android.view.Window;

class PopupItemListener implements ItemClickListener {
	final OverflowClickListener overflowListener;
	
	PopupItemListener(OverflowClickListener overflowListener) {
		this.overflowListener = overflowListener;
	}
	
	@Override
	public boolean onMenuItemSelected(MenuItem item, int position) {
		return overflowListener.delegate.activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
	}
}
