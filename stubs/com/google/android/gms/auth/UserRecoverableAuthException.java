package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Google Play services' auth failure that the user can resolve through a screen
 * (Play services are not served by any registry).
 */
public class UserRecoverableAuthException extends GoogleAuthException {
	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent == null ? null : new Intent(intent);
	}
}
