package com.solvalio.viewer.actionbar.menu;

import android.view.MenuItem;

/**
 * Told which item of an OverflowPopup was picked, and at which row.
 */
public interface ItemClickListener {
	public boolean onMenuItemSelected(MenuItem item, int position);
}
