/*
 * Browses Dropbox by running a DropboxFolderListTask for each requested path. The task stores the
 * listing result in dropboxApi, which goUp and savePath read afterwards. Favorites, checkboxes and
 * the details line are turned off through overrides.
 */
package com.solvalio.views.filebrowser;

import android.widget.ImageView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.solvalio.activities.viewer.FileBrowserActivity;
import com.solvalio.activities.viewer.R;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.settings.AppSettings;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.views.CheckableImageView;
import com.solvalio.views.filebrowser.entries.BrowserEntry;
import com.solvalio.views.filebrowser.entries.DropboxEntry;

/**
 * This class implements a file browser backed by DropBox.
 */
public class DropboxFileBrowser extends BrowserEntryAdapter implements DropboxBrowserCallback {

    /**
     * Null until the first listing task has fetched its metadata.
     */
    protected com.dropbox.client2.e dropboxApi;

    protected DropboxAPI<AndroidAuthSession> session;

    public DropboxFileBrowser(FileBrowserActivity activity, DropboxAPI<AndroidAuthSession> session) {
        super(activity);
        String startPath = AppSettings.lastDropboxDir;
        this.session = session;
                
        // A blank saved location starts at the empty path, the same path that goToRoot and refresh
        // use.
        if (ViewUtils.isBlank(startPath)){
            startPath = "";
        }
        loadPath(startPath);
    }
    
    protected static String makeKey(String path){
        return FileBrowserActivity.dropboxPrefix + path;
    }

    public void refresh(){
        loadPath("");
    }

    @Override
    public void goUp() {
        // Nothing happens before any listing has returned, or when a() of the last result is
        // blank.
        if (dropboxApi != null && !PdfValueUtils.isBlank(dropboxApi.a())) {
            loadPath(dropboxApi.a());
        }
    }

    @Override
    public void openItem(int position) {
        DropboxEntry item = (DropboxEntry) getItem(position);
        if (item.isFolder()) {
            loadPath(item.getPath());
        } else {
            // The downloader starts in its constructor and receives this browser as the callback
            // that saves the path.
            DropboxFileDownloader task = new DropboxFileDownloader(item.getMetadata(), activity, session, this);
        }
    }
        
    @Override
    public void toggleFavorite(ImageView image) {
        //Features not supported
    }

    @Override
    public void onCheckChanged(CheckableImageView checkbox){
        //Feature not supported
    }

    @Override
    public synchronized void navigateTo(BrowserEntry entry) {
        loadPath(entry.getPath());
    }

    protected void loadPath(String startPath) {
        DropboxFolderListTask task = new DropboxFolderListTask(this);
        task.execute(startPath);
    }
    
    @Override
    public void savePath(){
        // Reads g of the last listing result, so at least one listing must have completed before
        // this is called.
        AppSettings.lastDropboxDir = dropboxApi.g;
    }

    public void goToRoot() {
        loadPath("");
    }
    
    public void onStart(){
        
    }
    
    public void onPause(){        
    }

    public void onResume() {
        
    }

    protected int getRowLayout() {
        // Dropbox does not support check or star features.
        return R.layout.filebrowserrow_nochecknostar;
    }

    /**
     * Always zero, matching the onCheckChanged override that ignores selections.
     */
    public int getCheckedCount() {
        // Feature not supported
        return 0;
    }

    protected boolean showsDetailsLine() {
        return false;
    }
}
