/*
 * Handles clicks on compat title-bar buttons. Disabled items are ignored. An item with a submenu
 * first has that submenu refreshed by the menu updater and shown in an OverflowPopup, whose picks
 * go through PopupItemListener. Every enabled click is also reported to the activity as a
 * selection of the item itself.
 */
package com.solvalio.viewer.actionbar.menu;

import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;

import com.solvalio.activities.viewer.ViewerActivity;

class OverflowClickListener implements View.OnClickListener {
	final CompatActionBarDelegate delegate;
	private final MenuItem item;
	
	OverflowClickListener(CompatActionBarDelegate delegate, MenuItem item) {
		this.delegate = delegate;
		this.item = item;
	}
	
	@Override
	public void onClick(View v) {
		if (item.isEnabled()) {
			if (item.hasSubMenu()) {
				OverflowPopup p = new OverflowPopup(delegate.activity, v);
				p.setItemClickListener(new PopupItemListener(this));
				
				SubMenu submenu = item.getSubMenu();
				// The submenu is updated before being handed to the popup, so it reflects the
				// current document state.
				delegate.menuUpdater.updateOptionsMenu(submenu, (ViewerActivity) delegate.activity, delegate);
				p.setMenu(submenu);
				p.show();
			}
			
			// This runs whether or not a popup was shown, so the activity also receives the parent
			// item.
			delegate.activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		}
	}
}
