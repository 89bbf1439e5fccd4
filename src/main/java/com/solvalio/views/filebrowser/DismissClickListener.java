/*
 * Dialog button handler that only dismisses its dialog; as the no button of the clear-recent
 * dialog it leaves the list untouched.
 */
package com.solvalio.views.filebrowser;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final AbstractFileAdapter owner;

	DismissClickListener( AbstractFileAdapter abstractFileAdapter ) {
		super();
		owner = abstractFileAdapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
