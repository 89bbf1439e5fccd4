package com.solvalio.cloud;

import android.app.Activity;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.c.k;
import com.solvalio.settings.AppSettings;

/**
 * Signs in to Dropbox and builds the Dropbox client. The token pair kept in AppSettings is used
 * when there is one; otherwise the account comes from AccountSignIn and its tokens are kept.
 */
public class DropboxAuthHelper {
	private static DropboxAPI<AndroidAuthSession> api;

	/** Gives the callback the client, signing in first unless it is signed in already. */
	public static void authenticate(Activity activity, DropboxAuthCallback callback) {
		if (api != null) {
			callback.onDropboxReady(api);
			return;
		}
		k tokens = AppSettings.getDropboxSession();
		if (tokens == null) {
			tokens = AccountSignIn.getDropboxTokens(activity);
			if (tokens == null) {
				callback.onCancel();
				return;
			}
			AppSettings.setDropboxTokens(tokens.key, tokens.secret);
		}
		api = new DropboxAPI<AndroidAuthSession>(new AndroidAuthSession(tokens));
		callback.onDropboxReady(api);
	}

	/**
	 * Called when the browser comes back to the front. Sign-in never leaves the app (AccountSignIn
	 * answers at once), so there is no sign-in to finish here.
	 */
	public static void resume(Activity activity) {
	}

	/** Forgets the signed-in client; the caller clears the stored tokens. */
	public static void unlink() {
		api = null;
	}
}
