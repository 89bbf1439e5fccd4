/*
 * Handles the outcome of Dropbox authorization for a FileBrowserActivity. A null API means login
 * failed, which shows a toast and returns to browse mode; otherwise the activity lists the Dropbox
 * files.
 */
package com.solvalio.activities.viewer;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.solvalio.cloud.DropboxAuthCallback;
import com.solvalio.viewer.search.ViewUtils;

class DropboxLoginCallback implements DropboxAuthCallback
{
	final FileBrowserActivity activity;
	DropboxLoginCallback(FileBrowserActivity activity)
	{
		this.activity = activity;
	}
		
	@Override
	public void onDropboxReady(DropboxAPI<AndroidAuthSession> api)
	{
		if (api == null)
		{
			ViewUtils.showLongToast(activity, activity.getString(R.string.loginfailed));
			activity.showBrowseMode();
		}
		else
			activity.showDropboxFiles(api);

	}

	@Override
	public void onCancel()
	{
		//cancel login
		activity.showBrowseMode();
	}
}
