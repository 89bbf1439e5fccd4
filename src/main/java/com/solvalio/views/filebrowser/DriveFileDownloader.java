package com.solvalio.views.filebrowser;

import android.app.Activity;

import com.google.api.services.drive.Drive;
import com.solvalio.activities.viewer.ViewerActivity;
import com.solvalio.viewer.search.ViewUtils;

import java.io.File;

/**
 * A DriveFileDownloader attempts to download a file asynchronously with a progress dialog.
 * It can be constructed to receive a callback for when the file is downloaded.
 *
 */
public class DriveFileDownloader {

    /**
     * These fields are read and, for driveFile, filled in by DriveDownloadTask.
     */
    Drive driveService;
    Activity activity;
    DriveDownloadCallback callback;
    File localFile;
    String fileId;
    com.google.api.services.drive.model.File driveFile;

    /**
     * It attempts to download the actual file, running asynchronously
     * and calling the callback methods when it finishes (or fails).
     */
    public DriveFileDownloader(Drive driveService, com.google.api.services.drive.model.File driveFile, Activity activity, DriveDownloadCallback callback) {
        // Both constructors start the download right away; nothing else has to be called.
        this.driveService = driveService;
        this.driveFile = driveFile;
        this.activity = activity;
        this.callback = callback;
        startDownload();
    }
    
    /**
     * It looks up the file by its id and then downloads it, running asynchronously
     * and calling the callback methods when it finishes (or fails).
     */
    public DriveFileDownloader(Drive driveService, String fileId, Activity activity, DriveDownloadCallback callback) {
        // driveFile stays null here. DriveDownloadTask looks it up by fileId before downloading.
        this.driveService = driveService;
        this.activity = activity;
        this.fileId = fileId;
        this.callback = callback;
        startDownload();
    }
    
    private void startDownload() {
        // If no temp file can be created, only a toast is shown and the callback is never called.
        localFile = ViewerActivity.createTempPdf("drive");
        if (localFile == null){
            ViewUtils.showLongToast(activity, "Error creating local file!");
        }
        else{
            new DriveDownloadTask(this).execute();
        }                   
    }

}
