package com.solvalio.cloud;

import com.google.api.services.drive.Drive;

/**
 * Told the outcome of a Drive sign-in: a ready client, or a cancel.
 */
public interface DriveAuthCallback {
	public void onDriveReady(Drive drive);

	public void onCancel();
}
