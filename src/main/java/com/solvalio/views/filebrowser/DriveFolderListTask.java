/*
 * Lists the folder whose id is last in browser.pathIds, keeping only subfolders and files of
 * DriveAuthHelper.MIME_TYPE, sorted with ItemComparator. onPreExecute creates the result list,
 * locks the side panel and shows a progress dialog. doInBackground pages through the results.
 * onPostExecute then shows the entries and breadcrumb, reports an error, or starts authorization
 * with a DriveAuthListener that reloads the saved folder once access is granted.
 */
package com.solvalio.views.filebrowser;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.solvalio.activities.viewer.R;
import com.solvalio.cloud.DriveAuthHelper;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.views.filebrowser.entries.DriveEntry;
import com.solvalio.views.filebrowser.entries.SimpleEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/************************************************************************************************************************************************************
 * Gets a list of files for the current folder
 ***********************************************************************************************************************************************************/
class DriveFolderListTask extends AsyncTask<Void, Void, Void> {
    private Exception error;
    private List<DriveEntry> files;
    protected ProgressDialog progressDialog;
    /**
     * Set when Drive needs the user to grant access; onPostExecute checks it after error but
     * before showing any results.
     */
    private Intent recoveryIntent = null;
    
    final DriveFileBrowser browser;
    
    DriveFolderListTask(DriveFileBrowser browser){
        this.browser = browser;
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        try{
            String parentId = browser.pathIds.get(browser.pathIds.size() - 1);
            com.google.api.services.drive.Drive.Files.List list = browser.driveService.files().list();
            // For parentId "root", the query is "'root' in parents and trashed=false", which
            // excludes trashed items.
            list.setQ("'" + parentId + "' in parents and trashed=false");
            //Loop through until we arrive at an empty page
            do{
                try{
                    FileList fileList = list.execute();
                    List<File> result = fileList.getItems();
                    for (File file : result){
                        if (file != null && (file.getMimeType().equals("application/vnd.google-apps.folder")
                            || file.getMimeType().equals(DriveAuthHelper.MIME_TYPE))){
                            files.add(new DriveEntry(file));
                        }
                    }
                    list.setPageToken(fileList.getNextPageToken());
                }
                catch(UserRecoverableAuthIOException e){
                    // Leaving the loop here stops paging; the partial list is discarded because
                    // onPostExecute checks recoveryIntent before showing items.
                    recoveryIntent = e.getIntent();
                    break;
                }
                catch(IOException e){
                    ViewUtils.showErrorToast(browser.activity, e);
                    // Clearing the token ends the loop while keeping the entries read so far.
                    list.setPageToken(null);
                }
            } while (list.getPageToken() != null && list.getPageToken().length() > 0);
            
            Collections.sort(files, new ItemComparator());
        }
        catch(Exception e){
            this.error = e;
        }
        
        return null;
    }
    
    @Override
    protected void onPreExecute(){
        files = new ArrayList<DriveEntry>();        
        browser.activity.setSidePanelLocked(true);
        
        progressDialog = new ProgressDialog(browser.activity);
        progressDialog.setMessage(browser.activity.getString(R.string.loading) + "...");
        progressDialog.setCancelable(false);
        progressDialog.show();        
    }
    
    @Override
    protected void onPostExecute(Void result){
        progressDialog.dismiss();

        // Checked in order: a stored exception first, then a pending authorization, and only
        // otherwise the new listing.
        if (error != null){
            ViewUtils.showErrorToast(browser.activity, error);
        }
        else if (recoveryIntent != null){
            DriveAuthHelper.requestAuthorization(browser.activity, recoveryIntent, new DriveAuthListener(browser));            
        }
        else{
            // clearItems also empties checkedItems and refreshes the activity before the new
            // entries are added.
            browser.clearItems();
            
            browser.items.addAll(files);
            browser.notifyDataSetChanged();

            List<SimpleEntry> entries = new ArrayList<SimpleEntry>();
            // Builds one breadcrumb entry per level from the parallel name and id lists.
            for (int i = 0; i < browser.pathNames.size(); ++i){
                entries.add(new SimpleEntry(browser.pathNames.get(i), browser.pathIds.get(i)));
            }                       

            browser.activity.populatePath(entries);
        }
    }
}
