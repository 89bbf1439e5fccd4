/*
 * Sets the visibility and check state of options menu items from the viewer's current state. The
 * same method serves the full options menu and, through OverflowClickListener, a single submenu,
 * and it tells them apart by whether the open item is present.
 */
package com.solvalio.viewer.actionbar;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.solvalio.activities.viewer.R;
import com.solvalio.activities.viewer.ViewerActivity;
import com.solvalio.viewer.DisplayMode;

public class OptionsMenuUpdater {
	public void updateOptionsMenu(Menu menu, ViewerActivity activity, ActionBarDelegate delegate) {		
		boolean opened = activity.getViewer().getDocument() != null;
		// When the menu holds the open item, only the send item is adjusted, and it is shown only
		// while a document is loaded.
		if (menu.findItem(R.id.optionsmenuopen) != null) {
			updateSendItem(menu, opened, activity);		
		} else {
			// In reflow, bookmarks and reflow are hidden and continuous is shown; otherwise the
			// reverse.
			boolean isReflowMode = activity.getViewer().getMode() == DisplayMode.REFLOW;
			
			setItemVisible(menu.findItem(R.id.optionsmenubookmarks), !isReflowMode);
			setItemVisible(menu.findItem(R.id.optionsmenucontinuous), isReflowMode);		
			setItemVisible(menu.findItem(R.id.optionsmenureflow), !isReflowMode);
			
			MenuItem nightMenu = menu.findItem(R.id.optionsmenunightmode);
			if (nightMenu != null) {
				nightMenu.setCheckable(true);
				// The check state of the night mode item mirrors viewer.isFullScreen(), and the
				// lock overlay item below mirrors isChromeVisible().
				nightMenu.setChecked(activity.getViewer().isFullScreen());
			}
			
			MenuItem lockOverlayMenu = menu.findItem(R.id.optionsmenulockoverlay);
			if (lockOverlayMenu != null) {
				lockOverlayMenu.setCheckable(true);
				lockOverlayMenu.setChecked(activity.getViewer().isChromeVisible());
			}

		}
	}
	
	protected void updateSendItem(Menu menu, boolean opened, Activity activity) {
		setItemVisible(menu.findItem(R.id.optionsmenusend), opened);
	}
	
	/**
	 * Items missing from the given menu come back as null from findItem and are skipped here.
	 */
	protected void setItemVisible(MenuItem item, boolean visible) {
		if (item != null)
			item.setVisible(visible);
	}
}
