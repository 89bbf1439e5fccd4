/*
 * Implemented by DropboxFileBrowser to store its current Dropbox location in AppSettings.
 */
package com.solvalio.views.filebrowser;

public interface DropboxBrowserCallback {
    void savePath();
}
