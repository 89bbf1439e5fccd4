/*
 * Dialog button handler that cancels its dialog, which, unlike dismiss, also fires any cancel
 * listener set on it.
 */
package com.solvalio.views.filebrowser;

import android.content.DialogInterface;

/**
 * Dialog handler that cancels the dialog.
 */
class CancelClickListener implements DialogInterface.OnClickListener
{
	final LocalFileBrowserAdapter owner;

	CancelClickListener( LocalFileBrowserAdapter localFileBrowserAdapter )
	{
		super();
		owner = localFileBrowserAdapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
