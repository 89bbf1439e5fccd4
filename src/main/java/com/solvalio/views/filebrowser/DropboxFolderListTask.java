/*
 * Fetches the metadata of the path passed as the single execute argument and keeps a filtered,
 * sorted subset of its children. On success it replaces the browser's items and builds the
 * breadcrumb from the fetched location. On failure it shows the error and returns the activity to
 * browse mode.
 */
package com.solvalio.views.filebrowser;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.solvalio.activities.viewer.R;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.views.filebrowser.entries.DropboxEntry;
import com.solvalio.views.filebrowser.entries.SimpleEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/************************************************************************************************************************************************************
 * Gets a list of files for the current folder
 ***********************************************************************************************************************************************************
 */
class DropboxFolderListTask extends AsyncTask<String, Void, Void> {
    final DropboxFileBrowser browser;
    private Exception error;
    private List<DropboxEntry> files;
    protected ProgressDialog progressDialog;
    
    DropboxFolderListTask(DropboxFileBrowser browser) {
        this.browser = browser;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            // The result is stored on the browser before filtering, so goUp and savePath see it
            // even if a later step fails.
            browser.dropboxApi = browser.session.metadata(params[0], 0, null, true, null);
            for (com.dropbox.client2.e dbf : browser.dropboxApi.n) {
                // A child is kept only when m is false and either d is set or g ends with "pdf"
                // ignoring case, so "Report.PDF" passes.
                if (!dbf.m
                        && (dbf.d || //it is a folder
                                dbf.g.toLowerCase().endsWith("pdf"))) { //it is a file that ends with pdf
                    files.add(new DropboxEntry(dbf));
                }
            }

            Collections.sort(files, new ItemComparator());
        }
        catch(Exception e){
            error = e;
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        files = new ArrayList<DropboxEntry>();
        browser.activity.setSidePanelLocked(true);
        progressDialog = new ProgressDialog(browser.activity);
        progressDialog.setMessage(browser.activity.getString(R.string.loading) + "...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Void result) {
        progressDialog.dismiss();

        if (error == null) {
            browser.clearItems();

            browser.items.addAll(files);

            List<SimpleEntry> entries = new ArrayList<SimpleEntry>();
            // The first breadcrumb is always the root, with an empty name and path "/".
            entries.add(0, new SimpleEntry("", "/"));

            String tempLocation = browser.dropboxApi.g;

            // Add all parents directories
            while (tempLocation != null && tempLocation.length() > 1) {
                int idx = tempLocation.lastIndexOf('/');
                entries.add(1, new SimpleEntry(tempLocation.substring(idx + 1), tempLocation));
                tempLocation = tempLocation.substring(0, idx);
            }
            browser.activity.populatePath(entries);
            browser.notifyDataSetChanged();
        }
        else {
            ViewUtils.showErrorToast(browser.activity, error);
            browser.activity.showBrowseMode();
        }
    }
}
