package com.solvalio.cloud;

import android.app.Activity;
import android.content.Intent;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;

/**
 * Signs in to Google Drive and builds the Drive client. The account comes from AccountSignIn;
 * when no account is signed in yet, its sign-in screen is started and onActivityResult goes on.
 * The Drive service's root URL is the setting "drive.rootUrl" (system property).
 */
public class DriveAuthHelper {
	/** Request code of the sign-in screen (ViewerActivity passes 12 and 13 back here). */
	public static final int REQUEST_SIGN_IN = 12;
	/** Request code of the screen that lets the user grant Drive access again. */
	public static final int REQUEST_AUTHORIZATION = 13;

	/** The kind of file the browser lists besides folders. */
	public static final String MIME_TYPE = "application/pdf";

	private static DriveAuthCallback pending;

	public static void authorize(Activity activity, DriveAuthCallback callback) {
		final String token = AccountSignIn.getAccessToken(activity);
		if (token == null) {
			pending = callback;
			activity.startActivityForResult(AccountSignIn.getSignInIntent(activity), REQUEST_SIGN_IN);
			return;
		}
		Drive drive = new Drive.Builder(new NetHttpTransport(), JacksonFactory.getDefaultInstance(),
				new HttpRequestInitializer() {
					@Override
					public void initialize(HttpRequest request) {
						request.getHeaders().setAuthorization("Bearer " + token);
					}
				}).setRootUrl(System.getProperty("drive.rootUrl", Drive.DEFAULT_ROOT_URL))
				.setApplicationName("pdf-viewer").build();
		callback.onDriveReady(drive);
	}

	/**
	 * Starts the screen of a recoverable auth failure; once it answers, onActivityResult goes on
	 * with the callback.
	 */
	public static void requestAuthorization(Activity activity, Intent intent, DriveAuthCallback callback) {
		pending = callback;
		activity.startActivityForResult(intent, REQUEST_AUTHORIZATION);
	}

	/**
	 * The sign-in screen's answer: on success the pending request goes on, otherwise it is
	 * cancelled.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
		DriveAuthCallback callback = pending;
		pending = null;
		if (callback == null)
			return;
		if (resultCode == Activity.RESULT_OK && AccountSignIn.getAccessToken(activity) != null)
			authorize(activity, callback);
		else
			callback.onCancel();
	}
}
