/*
 * Receives the result of Google Drive authorization for a FileBrowserActivity. A null Drive
 * reports failure and falls back to browse mode, while a ready one shows the path pane and feeds
 * the file list from Drive.
 */
package com.solvalio.activities.viewer;

import android.view.View;

import com.google.api.services.drive.Drive;
import com.solvalio.cloud.DriveAuthCallback;
import com.solvalio.viewer.search.ViewUtils;

class DriveLoginCallback implements DriveAuthCallback
{
	final FileBrowserActivity activity;
	DriveLoginCallback(FileBrowserActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onDriveReady(Drive drive)
	{
		if (drive == null)
		{
			ViewUtils.showLongToast(activity, activity.getString(R.string.loginfailed));
			activity.showBrowseMode();
		}
		else
		{
			//show the path pane
			activity.pathScroller.setVisibility(View.VISIBLE);

			//get content from google drive
			activity.fileList.setAdapter(activity.createDriveAdapter(drive));
			
			//refresh the view
			activity.refreshView();
		}
	}

	/**
	 * Cancelling login returns to browse mode, the same as a failed login.
	 */
	@Override
	public void onCancel()
	{
		//cancel login
		activity.showBrowseMode();
	}
}
