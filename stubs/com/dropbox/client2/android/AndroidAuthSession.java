package com.dropbox.client2.android;

import com.dropbox.client2.c.k;

/**
 * Stand-in for the Dropbox SDK's Android session (the SDK is not served by any registry): holds
 * the token pair of the signed-in account.
 */
public class AndroidAuthSession {
	private final k tokens;

	public AndroidAuthSession(k tokens) {
		this.tokens = tokens;
	}
}
