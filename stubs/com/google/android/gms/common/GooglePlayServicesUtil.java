package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' availability check (Play services are not served by any
 * registry): answers that they are available.
 */
public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
