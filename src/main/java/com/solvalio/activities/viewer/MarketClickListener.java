/*
 * Dialog button handler that opens the app store page for a fixed package id, built from the
 * activity's market URL prefix.
 */
package com.solvalio.activities.viewer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.solvalio.viewer.search.ViewUtils;

class MarketClickListener implements DialogInterface.OnClickListener {
    final ViewerActivity activity;

    MarketClickListener(ViewerActivity activity) {
        this.activity=activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Intent appStore;
            appStore = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getMarketUrlPrefix() + "com.solvalio.activities.noteskey"));
            activity.startActivity(appStore);
        } catch (Exception e) {
            // Any exception, including no app being able to handle the link, ends in this long
            // toast instead of escaping the click handler.
            ViewUtils.showLongToast(activity, activity.getString(R.string.cantfindmarket));
        }
    }
}
