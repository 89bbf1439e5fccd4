/*
 * Passes Drive authorization results back to the browser that requested them.
 */
package com.solvalio.views.filebrowser;

import com.google.api.services.drive.Drive;
import com.solvalio.cloud.DriveAuthCallback;

class DriveAuthListener implements DriveAuthCallback{
    final DriveFileBrowser browser;
    DriveAuthListener(DriveFileBrowser browser) {
        this.browser = browser;
    }
    
    @Override
    public void onCancel() {
        // Cancelling returns the activity to browse mode.
        browser.activity.showBrowseMode();                                    
    }
    
    @Override
    public void onDriveReady(Drive driveService) {
        // Once access is granted, the saved folder is reloaded, which starts a new listing.
        browser.loadPathFromPrefs();
    }    
}
