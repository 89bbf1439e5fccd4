package com.dropbox.client2.c;

/**
 * Stand-in for the Dropbox SDK's access token pair (the SDK is not served by any registry):
 * the key and secret AppSettings keeps for a signed-in Dropbox session.
 */
public class k {

	public final String key;
	public final String secret;


	public k(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
