package com.solvalio.cloud;

import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.c.k;

/**
 * Stand-in for the Google account and Dropbox sign-in services, which cannot be had here: it
 * answers as a signed-in test account, whose tokens are the settings "drive.token" and
 * "dropbox.key"/"dropbox.secret" (system properties).
 */
public class AccountSignIn {

	public static String getAccessToken(Context context) {
		return System.getProperty("drive.token", "test-account-token");
	}

	/** The sign-in screen; never needed while the test account is signed in. */
	public static Intent getSignInIntent(Context context) {
		return new Intent("com.solvalio.cloud.SIGN_IN");
	}

	/** The Dropbox token pair of the test account. */
	public static k getDropboxTokens(Context context) {
		return new k(System.getProperty("dropbox.key", "test-account-key"),
				System.getProperty("dropbox.secret", "test-account-secret"));
	}
}
