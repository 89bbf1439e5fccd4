/*
 * Task that hands an open stream to the viewer to load; the stream is passed on as given, not
 * opened or closed here.
 */
package com.solvalio.activities.viewer;

import java.io.InputStream;

class OpenStreamRunnable implements Runnable {
    final ViewerActivity activity;
    private final InputStream stream;


    OpenStreamRunnable(ViewerActivity activity, InputStream stream) {
        this.activity=activity;
        this.stream = stream;
    }
    @Override
    public void run() {
        activity.viewer.loadDocument(stream);
    }
}
