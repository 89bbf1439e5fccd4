/*
 * Posted task that asks the viewer to redraw; postInvalidate lets it be run from any thread.
 */
package com.solvalio.activities.viewer;

class InvalidateRunnable implements Runnable {
    final ViewerActivity activity;
    InvalidateRunnable(ViewerActivity activity) {
        this.activity=activity;
    }
    @Override
    public void run() {
        activity.viewer.postInvalidate();
    }
}
