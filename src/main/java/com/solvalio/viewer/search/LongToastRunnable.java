/*
 * Shows a long toast with the stored text when run; ViewUtils.showLongToast posts it through the
 * activity's runOnUiThread.
 */
package com.solvalio.viewer.search;

import android.app.Activity;
import android.widget.Toast;

class LongToastRunnable implements Runnable {
	private final Activity activity;
	private final String string;

	LongToastRunnable(Activity activity, String string) {
		this.activity = activity;
		this.string = string;
	}

	@Override
	public void run() {
		Toast.makeText(activity, string, Toast.LENGTH_LONG).show();
	}
}
