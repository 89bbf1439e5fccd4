package com.solvalio.views.filebrowser;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.solvalio.activities.viewer.FileBrowserActivity;
import com.solvalio.activities.viewer.ViewerActivity;
import com.solvalio.viewer.search.ViewUtils;

import java.io.File;

/**
 * A DropboxFileDownloader attempts to download a file asynchronously with a progress dialog.
 * It can be constructed to receive a callback for when the file is downloaded.
 * It can be also constructed from a path to download if the file metadata is not available.
 *
 */
public class DropboxFileDownloader {

    /**
     * The entry to download; it comes from a listing or is built from a path.
     */
    com.dropbox.client2.e entry;
    FileBrowserActivity activity;
    DropboxAPI<AndroidAuthSession> session;
    DropboxBrowserCallback callback;
    File localFile;

    /**
     * This method downloads a Dropbox entry asynchronously, reporting to the provided callback.
     */
    public DropboxFileDownloader(com.dropbox.client2.e entry, FileBrowserActivity activity, DropboxAPI<AndroidAuthSession> session,
            DropboxBrowserCallback callback) {
        this.entry = entry;
        this.activity = activity;
        this.session = session;
        this.callback = callback;
        startDownload();
    }
 
    /**
     * This constructor downloads the file at the provided path, without a callback.
     *
     */
    public DropboxFileDownloader(String path, FileBrowserActivity activity, DropboxAPI<AndroidAuthSession> session
            ) {
        // An entry is built from the path alone when no metadata is available. callback stays
        // null, so the download task must allow a missing callback.
        this.entry = new com.dropbox.client2.e();
        entry.g = path;
        this.activity = activity;
        this.session = session;
        startDownload();
    }
    
    private void startDownload() {
        // localFile is set only when the temp file is created. Otherwise only a toast is shown and
        // no task starts.
        File tempFile = ViewerActivity.createTempPdf("dropbox");
        if (tempFile == null){
            ViewUtils.showLongToast(activity, "Error creating local file!");
        }
        else{
            this.localFile = tempFile;
            DownloadTask task = new DownloadTask(this);
            task.execute(new Void[0]);                
        }               
    }
}
