/*
 * Receives the result of Drive authorization for a recent Drive entry: a null Drive shows a
 * login-failed toast, otherwise a DriveFileDownloader starts for the stored path and reports back
 * to the owning RecentFileAdapter. Cancelling does nothing.
 */
package com.solvalio.views.filebrowser;

import com.google.api.services.drive.Drive;
import com.solvalio.activities.viewer.R;
import com.solvalio.cloud.DriveAuthCallback;
import com.solvalio.viewer.search.ViewUtils;

class DriveLoginCallback implements DriveAuthCallback {
	private String path;
	final RecentFileAdapter owner;

	DriveLoginCallback( RecentFileAdapter recentFileAdapter, String fpath ) {
		super();
		owner = recentFileAdapter;
		path = fpath;
	}

	@Override
	public void onDriveReady(Drive drive) {
		if (drive == null) {
			ViewUtils.showLongToast(owner.activity, owner.activity.getString(R.string.loginfailed));
		} else {
			new DriveFileDownloader(drive, path, owner.activity, owner);
		}
	}

	@Override
	public void onCancel() {
	}
}
