/*
 * Browses Google Drive by keeping the current folder as parallel lists of names and ids; the last
 * id is the folder that DriveFolderListTask lists. Navigation edits both lists and starts a new
 * listing task, which replaces items and publishes the breadcrumb. Opening a file starts a
 * DriveFileDownloader. Its callback finishes the activity with the local copy and saves the path
 * to AppSettings as joined strings, which loadPathFromPrefs splits back on the next start.
 */
package com.solvalio.views.filebrowser;

import com.google.api.services.drive.Drive;
import com.solvalio.activities.viewer.FileBrowserActivity;
import com.solvalio.activities.viewer.R;
import com.solvalio.common.StringListUtils;
import com.solvalio.settings.AppSettings;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.views.filebrowser.entries.BrowserEntry;
import com.solvalio.views.filebrowser.entries.DriveEntry;
import com.solvalio.views.filebrowser.entries.DriveFileRef;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class implements a file browser backed by Google Drive.
 */
public class DriveFileBrowser extends BrowserEntryAdapter implements DriveDownloadCallback {
    
    /**
     * pathNames and pathIds are kept the same length, with index i of each describing the same
     * folder.
     */
    protected List<String> pathNames;
    protected List<String> pathIds;    
    Drive driveService;

    public DriveFileBrowser(FileBrowserActivity activity, Drive driveService) {
        super(activity);
        this.driveService = driveService;
        pathNames = new ArrayList<String>();
        pathIds = new ArrayList<String>();
        // Loading starts in the constructor, so a listing task is already running when
        // construction returns.
        loadPathFromPrefs();

    }
    
    public void onStart(){
        
    }
    
    public void onResume(){
        
    }
    
    public void onPause(){
        
    }
    
    public void refresh(){
        
    }

    /**
     * For id "abc" and title "a.pdf", the key is drivePrefix followed by "abc:a.pdf".
     */
    public static String makeKey(String id, String title){
        return FileBrowserActivity.drivePrefix + id + ":" + title;
    }
    
    
    final void loadPathFromPrefs(){
        pathNames.clear();
        pathIds.clear();
        if (!ViewUtils.isBlank(AppSettings.lastDriveDir) && !ViewUtils.isBlank(AppSettings.lastDriveDirIds)) {
            String[] names = StringListUtils.split(AppSettings.lastDriveDir);
            String[] ids = StringListUtils.split(AppSettings.lastDriveDirIds);
            //There are different lengths, reset the path.
            if (names.length != ids.length){                                                
            }
            else{
                for (int j = 0; j < names.length; j++) {
                    pathNames.add(names[j]);
                    pathIds.add(ids[j]);
                }
            }
        }        
        
        if (pathNames.size() == 0){
            resetToRoot();
        }
        else{
            loadFolder();
        }        
    }
        
    
    /**
     * If no folder has been previously viewed, 'root' Is loaded.
     */
    private void resetToRoot() {
        pathNames.clear();
        pathIds.clear();
        pathNames.add("...");
        // "root" is used as the parent id in the listing query; "..." is only the breadcrumb
        // label.
        pathIds.add("root");
        loadFolder();
    }
    
    private void loadFolder() {
        DriveFolderListTask task = new DriveFolderListTask(this);
        task.execute();
    }
    
    public void goToRoot(){
        
    }       

    @Override
    public void goUp() {
        int i = pathNames.size();
        // At the root level the single entry is kept, and the root is simply listed again.
        if (i > 1){
            pathNames.remove(i-1);
            pathIds.remove(i-1);
        }
        loadFolder();
    }

    @Override
    public void openItem(int position) {
        DriveEntry item = (DriveEntry) getItem(position);
        if (item.isFolder()){            
            String name = item.getName();
            String path = item.getDriveFile().getId();
            pathNames.add(name);
            pathIds.add(path);
            loadFolder();
        }
        else{
            // The downloader starts working in its constructor, with this browser as its callback.
            DriveFileDownloader dfd = new DriveFileDownloader(driveService, item.getDriveFile(), activity, this);
        }
    }
            
    @Override
    public void navigateTo(BrowserEntry entry){
        int index = -1;
        for (int i = 0; i < pathIds.size(); ++i){
            if (pathIds.get(i).equals(entry.getPath())){
                index = i;
                break;
            }
        }
        //If it was found before the last item, navigate to it.
        if (index > -1 && index < pathIds.size() - 1){            
            pathIds = pathIds.subList(0, index + 1);
            pathNames = pathNames.subList(0, index + 1);
            loadFolder();
        }
    }
    
    @Override
    public void onFileDownloaded(File localFile, com.google.api.services.drive.model.File driveFile){        
        activity.finishWithResult(localFile.getPath(), DriveFileBrowser.makeKey(driveFile.getId(), driveFile.getTitle()), new DriveFileRef(driveFile));
        // Saves the folder that held the opened file, so the next start resumes there.
        savePath();
    }
    
    protected void savePath(){
        String names = StringListUtils.join(pathNames);
        String ids = StringListUtils.join(pathIds);
        AppSettings.lastDriveDir = names;
        AppSettings.lastDriveDirIds = ids;
    }
    
    protected int getRowLayout(){
        return R.layout.filebrowserrow_nochecknostar;
    }
    
    protected boolean showsDetailsLine(){
        return false;
    }
}
