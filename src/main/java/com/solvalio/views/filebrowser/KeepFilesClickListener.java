/*
 * Negative-button handler for the delete dialog: it only dismisses the dialog, so the checked
 * entries and their files are left as they are.
 */
package com.solvalio.views.filebrowser;

import android.content.DialogInterface;

class KeepFilesClickListener implements DialogInterface.OnClickListener {
	final LocalFileBrowserAdapter browser;

	KeepFilesClickListener(LocalFileBrowserAdapter browser) {
		this.browser = browser;
	}

	@Override
	public void onClick(DialogInterface d, int arg1) {
		d.dismiss();
	}
}
