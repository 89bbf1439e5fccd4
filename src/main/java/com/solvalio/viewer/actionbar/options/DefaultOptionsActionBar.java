/*
 * Concrete options action bar that adds nothing to the behaviour of OptionsActionBar.
 */
package com.solvalio.viewer.actionbar.options;

import android.app.Activity;

public class DefaultOptionsActionBar extends OptionsActionBar {

	public DefaultOptionsActionBar(Activity activity) {
		super(activity);
	}

}
