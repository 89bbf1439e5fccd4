/*
 * Turns a click on a title-bar button into an options-panel menu selection on the owning activity,
 * as if the item had been picked from the options menu.
 */
package com.solvalio.viewer.actionbar.menu;

import android.view.MenuItem;
import android.view.View;
import android.view.Window;

class MenuItemClickListener implements View.OnClickListener {
	final CompatActionBarDelegate delegate;
	private final MenuItem item;
	
	MenuItemClickListener(CompatActionBarDelegate delegate, MenuItem item) {
		this.delegate = delegate;
		this.item = item;
	}
	
	@Override
	public void onClick(View v) {
		delegate.activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);				
	}
}
