/*
 * Dialog button handler with an empty onClick, so only the button's default AlertDialog behaviour,
 * closing the dialog, takes place.
 */
package com.solvalio.views.filebrowser;

import android.content.DialogInterface;

/**
 * Dialog handler that does nothing.
 */
class EmptyClickListener implements DialogInterface.OnClickListener
{
	final LocalFileBrowserAdapter owner;

	EmptyClickListener( LocalFileBrowserAdapter localFileBrowserAdapter )
	{
		super();
		owner = localFileBrowserAdapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//do nothing
	}
}
