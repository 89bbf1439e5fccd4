package com.solvalio.cloud;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Google account sign-in service (Play services), which cannot be had here: it
 * answers as a signed-in test account, whose token is the setting "drive.token".
 */
public class AccountSignIn {

	public static String getAccessToken(Context context) {
		return System.getProperty("drive.token", "test-account-token");
	}

	/** The sign-in screen; never needed while the test account is signed in. */
	public static Intent getSignInIntent(Context context) {
		return new Intent("com.solvalio.cloud.SIGN_IN");
	}
}
