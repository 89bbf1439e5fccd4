/*
 * Second step of document preloading: selects the stored page in the viewer, reaching the activity
 * through the parent task.
 */
package com.solvalio.activities.viewer;

class PreloadPageRunnable implements Runnable {
    final PreloadDocumentRunnable parent;
    private final int pageIndex;


    PreloadPageRunnable(PreloadDocumentRunnable parent, int pageIndex) {
        this.parent=parent;
        this.pageIndex = pageIndex;
    }
    @Override
    public void run() {
        parent.activity.viewer.selectPage(pageIndex);
    }
}
