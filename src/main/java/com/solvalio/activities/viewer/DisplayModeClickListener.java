/*
 * Handles a pick in the view-mode dialog; picking the entry already shown only closes the dialog.
 */
package com.solvalio.activities.viewer;

import android.content.DialogInterface;

import com.solvalio.viewer.ViewMode;

class DisplayModeClickListener implements DialogInterface.OnClickListener {
    private final int currentIndex;
    final ViewerActivity activity;
    DisplayModeClickListener(ViewerActivity activity, int currentIndex) {
        this.activity=activity;
        this.currentIndex = currentIndex;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which != this.currentIndex) {
            // hide the nav pane before switching to another view mode
            if (activity.isNavPaneVisible()) {
                activity.toggleNavPane();
            }
            // The picked index maps straight onto ViewMode.values(), so the dialog items must
            // follow the enum's declaration order.
            activity.openDocument(ViewMode.values()[which]);
        }
        dialog.dismiss();
    }
}
