package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' connection result codes (Play services are not served by
 * any registry).
 */
public class ConnectionResult {
	public static final int SUCCESS = 0;
}
