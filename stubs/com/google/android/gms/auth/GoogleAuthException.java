package com.google.android.gms.auth;

/**
 * Stand-in for Google Play services' auth failure (Play services are not served by any registry);
 * the Drive client's Android auth exceptions extend over it.
 */
public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}
