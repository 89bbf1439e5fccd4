/*
 * Builds and shows a multi-choice dialog for enabling cloud file sources in the file browser.
 * Working copies of the Dropbox and Drive flags start from AppSettings, are toggled by
 * SourceChoiceListener, and are written back only by SourceConfirmListener when OK is pressed.
 */
package com.solvalio.activities.viewer;

import android.app.AlertDialog;
import android.app.Dialog;

import com.solvalio.settings.AppSettings;
import com.solvalio.views.filebrowser.FileSourceType;

class SourceChoiceDialog
{
	final FileBrowserActivity activity;
		
	boolean dropboxEnabled = AppSettings.dropboxEnabled;
	boolean driveEnabled = AppSettings.driveEnabled;
	
	SourceChoiceDialog(FileBrowserActivity activity)
	{
		this.activity = activity;
		
		boolean hasGooglePlayServices = FileBrowserActivity.isGooglePlayAvailable(activity);
		
		CharSequence[] serviceNames;
		boolean[] selected;
		
		// Drive is offered only when Google Play services are available. The Drive-then-Dropbox
		// order is what SourceChoiceListener maps item indices against.
		if (hasGooglePlayServices)
		{
			serviceNames = new CharSequence[] {FileSourceType.Drive.name(), FileSourceType.Dropbox.name()};
			selected = new boolean[] {driveEnabled, dropboxEnabled};
		}
		else
		{
			serviceNames = new CharSequence[] {FileSourceType.Dropbox.name()};
			selected = new boolean[] {dropboxEnabled};
		}
		
		//show a dialog for modifying the selected sources
		Dialog dialog = new AlertDialog.Builder(activity)
		.setTitle(R.string.displayinfilebrowser)
		.setMultiChoiceItems(
			serviceNames,
			selected,
			new SourceChoiceListener(this, hasGooglePlayServices))
		.setPositiveButton(android.R.string.ok, new SourceConfirmListener(this))
		.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		}
}
