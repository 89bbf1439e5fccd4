/*
 * Once Drive authorisation finishes, starts a DriveFileDownloader for the stored path, handing it
 * the activity twice; cancelling does nothing.
 */
package com.solvalio.activities.viewer;

import com.google.api.services.drive.Drive;
import com.solvalio.cloud.DriveAuthCallback;
import com.solvalio.views.filebrowser.DriveFileDownloader;

class DriveFolderCallback implements DriveAuthCallback {
    String path;
    final ViewerActivity activity;
    public DriveFolderCallback(ViewerActivity activity, String path) {
        this.activity=activity;
        this.path = path;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onDriveReady(Drive drive) {
        // A null client means nothing is downloaded and the user gets no message.
        if (drive != null) {
            new DriveFileDownloader(drive, path, activity, activity);
        }
    }
}
