package com.solvalio.cloud;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

/**
 * Told the outcome of a Dropbox sign-in: a ready client, or a cancel.
 */
public interface DropboxAuthCallback {
	public void onDropboxReady(DropboxAPI<AndroidAuthSession> api);

	public void onCancel();
}
