/*
 * Positive-button handler for the clear-recent dialog; it calls clearRecent on the owning adapter,
 * which empties the stored recent list and the rows.
 */
package com.solvalio.views.filebrowser;

import android.content.DialogInterface;

class ClearRecentClickListener implements DialogInterface.OnClickListener {
	final AbstractFileAdapter owner;

	ClearRecentClickListener( AbstractFileAdapter abstractFileAdapter ) {
		super();
		owner = abstractFileAdapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.clearRecent();
	}
}
