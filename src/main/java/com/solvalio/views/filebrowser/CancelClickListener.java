package com.solvalio.views.filebrowser;

import android.content.DialogInterface;

/**
 * Dialog handler that cancels the dialog.
 */
class CancelClickListener implements DialogInterface.OnClickListener
{
	final FileBrowserAdapter3 owner;

	CancelClickListener( FileBrowserAdapter3 fileBrowserAdapter3 )
	{
		super();
		owner = fileBrowserAdapter3;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancels rather than dismisses, so any cancel listener set on the dialog also runs.
		dialog.cancel();
	}
}
