/*
 * Copies each checkbox toggle into the owning dialog's working flags.
 */
package com.solvalio.activities.viewer;

import android.content.DialogInterface;

class SourceChoiceListener implements DialogInterface.OnMultiChoiceClickListener
{
	final SourceChoiceDialog owner;
	private final boolean checked;
	
	SourceChoiceListener(SourceChoiceDialog dlg, boolean checked)
	{
		this.owner = dlg;
		this.checked = checked;
	}
	@Override
	public void onClick(DialogInterface dialog, int which,
		boolean isChecked)
	{
		// The flag tells which list was built: when true, index 0 is Drive and 1 is Dropbox;
		// otherwise index 0 is Dropbox.
		if (checked)
		{
			//Drive and Dropbox are listed
			if (which == 0)
			{
				owner.driveEnabled = isChecked;
			}
			else if (which == 1)
			{
				owner.dropboxEnabled = isChecked;
			}
		}
		else
		{
			//only Dropbox is listed
			if (which == 0)
			{
				owner.dropboxEnabled = isChecked;
			}
		}
	}
}
