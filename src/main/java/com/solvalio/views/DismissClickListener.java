/*
 * Dismisses the dialog it was built with on any click; the notification attaches it to its message
 * text.
 */
package com.solvalio.views;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements android.view.View.OnClickListener {

	private final Dialog dialog;
	DismissClickListener(Dialog d){dialog = d;}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
