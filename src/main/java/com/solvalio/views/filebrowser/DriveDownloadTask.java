/*
 * Downloads one Drive file into the owner's localFile on a background thread, behind a
 * non-cancelable progress dialog that is dismissed when the task ends. Exceptions are stored in
 * error rather than thrown. onPostExecute then either passes the local file and its metadata to
 * the owner's callback or shows an error toast.
 */
package com.solvalio.views.filebrowser;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.api.client.http.GenericUrl;
import com.solvalio.activities.viewer.R;
import com.solvalio.android.pdf.io.StreamUtils;
import com.solvalio.viewer.search.ViewUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads a file asynchronously using the hosting DriveFileDownloader.
 *
 */
class DriveDownloadTask extends AsyncTask<Void, Void, Void> {
    final DriveFileDownloader owner;
    private ProgressDialog progressDialog;
    private Exception error;
                
    DriveDownloadTask(DriveFileDownloader downloader) {
        owner = downloader;
    }
    
    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(owner.activity);
        progressDialog.setMessage(owner.activity.getString(R.string.downloading) + "...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    
    @Override    
    protected Void doInBackground(Void... params) {
        // Given a file id, the metadata must be fetched first and stored on the owner, because the
        // download URL below is read from driveFile.
        if (owner.fileId != null){
            try{
                com.google.api.services.drive.Drive.Files.Get request = owner.driveService.files().get(owner.fileId);
                owner.driveFile = request.execute();
            }
            catch(Exception e){
                this.error = e;
                return null;
            }
        }
        
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // Streams the content at the download URL into localFile; any failure here, including
            // a missing driveFile, is recorded in error.
            com.google.api.client.http.HttpResponse resp = owner.driveService.getRequestFactory().buildGetRequest(new GenericUrl(owner.driveFile.getDownloadUrl())).execute();
            inputStream = resp.getContent();
            outputStream = new FileOutputStream(owner.localFile);
            StreamUtils.copy(inputStream, outputStream);
        }
        catch(Exception e){
            this.error = e;
            return null;
        }
        finally{
            // Both streams are closed even after a failure, and close errors are ignored so the
            // error already recorded is kept.
            if (inputStream != null){
                try { inputStream.close(); } catch (IOException e) { }
            }
            if (outputStream != null){
                try { outputStream.close(); } catch (IOException e) { }
            }
        }
                
        return null;

    }
    
    @Override
    protected void onPostExecute(Void result){
        progressDialog.dismiss();
        
        // The callback runs only when both the metadata and content steps succeeded.
        if (error == null){
            if (owner.callback != null){
                owner.callback.onFileDownloaded(owner.localFile, owner.driveFile);
            }
        }
        else{
            ViewUtils.showErrorToast(owner.activity, error);
        }
    }
}
