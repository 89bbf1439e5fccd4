/*
 * Runnable that resets the selected state of three options-menu views: the nav-pane item is
 * selected only while the viewer activity's nav pane is visible, and the file and view-options
 * items are always deselected.
 */
package com.solvalio.viewer.actionbar.options;

import com.solvalio.activities.viewer.R;
import com.solvalio.activities.viewer.ViewerActivity;

class MenuRefresher implements Runnable {
	final OptionsActionBar	owner;

	MenuRefresher(OptionsActionBar actionBar) {
		owner = actionBar;
	}

	@Override
	public void run() {
		// owner.activity must be a ViewerActivity, or this cast throws.
		owner.setViewSelected(R.id.optionsmenunavpaneactionbar, ((ViewerActivity) owner.activity).isNavPaneVisible());
		owner.setViewSelected(R.id.optionsmenufile, false);
		owner.setViewSelected(R.id.optionsmenuviewoptions, false);
	}
}
