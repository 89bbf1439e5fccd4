/*
 * On OK, applies the dialog's working flags to AppSettings, but only when at least one of them
 * differs from the stored value.
 */
package com.solvalio.activities.viewer;

import android.content.DialogInterface;

import com.solvalio.cloud.DropboxAuthHelper;
import com.solvalio.settings.AppSettings;
import com.solvalio.views.filebrowser.FileSourceType;

class SourceConfirmListener implements DialogInterface.OnClickListener 
{
	final SourceChoiceDialog owner;
	
	SourceConfirmListener(SourceChoiceDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		boolean changed = true;
		if (owner.dropboxEnabled == AppSettings.dropboxEnabled &&
			owner.driveEnabled == AppSettings.driveEnabled)
			changed = false;
		
		// Record changes in the rest of the app
		if (changed)
		{
	
				// Disabling Dropbox clears its stored tokens and unlinks the session; disabling
				// Drive clears the saved account.
				if (!owner.dropboxEnabled)
				{
					AppSettings.setDropboxTokens("","");
					DropboxAuthHelper.unlink();
				}
				if (!owner.driveEnabled)
					AppSettings.driveAccount = "";
				AppSettings.dropboxEnabled = owner.dropboxEnabled;
				AppSettings.driveEnabled = owner.driveEnabled;

				// Propagate changes to helper
				if (!owner.activity.getAvailableModes().contains(owner.activity.getCurrentMode())) owner.activity.setMode(FileSourceType.Browse);
				// If the current mode is no longer available it first falls back to Browse, and
				// then the helper receives the new source list.
				owner.activity.mBrowserHelper.setSources(owner.activity.getAvailableModes());
		}
	}
}
