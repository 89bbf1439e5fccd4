/*
 * Receives the result of Dropbox authentication for a recent Dropbox entry. A null API object
 * means login failed and shows a toast; otherwise a DropboxFileDownloader is started for the
 * stored path with the owner's activity. Cancelling is ignored.
 */
package com.solvalio.views.filebrowser;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.solvalio.activities.viewer.R;
import com.solvalio.cloud.DropboxAuthCallback;
import com.solvalio.viewer.search.ViewUtils;

class DropboxLoginCallback implements DropboxAuthCallback {
	private String path;
	final RecentFileAdapter owner;

	DropboxLoginCallback( RecentFileAdapter recentFileAdapter, String fpath ) {
		super();
		owner = recentFileAdapter;
		path = fpath;
	}

	@Override
	public void onDropboxReady(DropboxAPI<AndroidAuthSession> dbApi) {
		if (dbApi == null) {
			ViewUtils.showLongToast(owner.activity, owner.activity.getString(R.string.loginfailed));
		} else {
			new DropboxFileDownloader(path, owner.activity, dbApi);
		}
	}

	@Override
	public void onCancel() {
	}
}
