/*
 * Called with the local copy and Drive metadata after a successful download.
 */
package com.solvalio.views.filebrowser;

import java.io.File;

public interface DriveDownloadCallback {
    void onFileDownloaded(File localFile, com.google.api.services.drive.model.File driveFile);
}
