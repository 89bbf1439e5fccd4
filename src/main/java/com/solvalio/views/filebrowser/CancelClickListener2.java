package com.solvalio.views.filebrowser;

import android.content.DialogInterface;

class CancelClickListener2 implements DialogInterface.OnClickListener {
	final FileBrowserAdapter3 browser;

	CancelClickListener2(FileBrowserAdapter3 browser) {
		this.browser = browser;
	}

	/**
	 * Only dismisses the dialog; the checked items stay selected.
	 */
	@Override
	public void onClick(DialogInterface d, int arg1) {
		d.dismiss();
	}
}
