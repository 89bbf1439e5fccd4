/*
 * Task that loads a file into the viewer, using the form of its path returned by
 * FileBrowserActivity.getDisplayPath.
 */
package com.solvalio.activities.viewer;

import java.io.File;

class OpenFileRunnable implements Runnable {
    final ViewerActivity activity;
    private final File file;


    OpenFileRunnable(ViewerActivity activity, File file) {
        this.activity=activity;
        this.file = file;
    }
    @Override
    public void run() {
        activity.viewer.loadDocument(FileBrowserActivity.getDisplayPath(file));
    }
}
