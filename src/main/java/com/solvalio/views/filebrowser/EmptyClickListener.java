package com.solvalio.views.filebrowser;

import android.content.DialogInterface;

/**
 * Dialog handler that does nothing.
 */
class EmptyClickListener implements DialogInterface.OnClickListener
{
	final FileBrowserAdapter3 owner;

	EmptyClickListener( FileBrowserAdapter3 fileBrowserAdapter3 )
	{
		super();
		owner = fileBrowserAdapter3;
	}

	/**
	 * No action. An AlertDialog button closes the dialog by itself after this returns.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		//do nothing
	}
}
