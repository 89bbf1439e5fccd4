/*
 * Posted task that makes the viewer's controller refresh its pages.
 */
package com.solvalio.activities.viewer;

class RefreshRunnable implements Runnable {
    final ViewerActivity activity;
    RefreshRunnable(ViewerActivity activity) {
        this.activity=activity;
    }
    @Override
    public void run() {
        activity.viewer.getController().refreshPages();
    }
}
