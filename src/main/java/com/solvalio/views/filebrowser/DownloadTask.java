/*
 * Runs a file download on a background thread. It writes into a FileOutputStream opened on the
 * owner's localFile, under a progress dialog the user cannot cancel. On success it finishes the
 * activity with the local path, a key made by DropboxFileBrowser, and a DropboxFileRef, then calls
 * the owner's callback if set. On failure it shows the stored exception as a toast.
 */
package com.solvalio.views.filebrowser;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.solvalio.activities.viewer.R;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.views.filebrowser.entries.DropboxFileRef;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 *	AsyncTask to download the Dropbox file as a local file
 */
class DownloadTask extends AsyncTask<Void, Void, Void> {

	private ProgressDialog progressDialog;

	/**
	 * Set on the background thread and read in onPostExecute; AsyncTask makes the write visible to
	 * the UI thread there.
	 */
	private Exception error;

	private final DropboxFileDownloader owner;

	DownloadTask(DropboxFileDownloader owner) {
		this.owner = owner;
	}

	@Override
	protected Void doInBackground(Void... params) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(owner.localFile);
			// Any exception, from opening the file or from this call, is kept rather than thrown,
			// so onPostExecute can report it.
			owner.session.a(owner.entry.g, owner.entry.k, fos, null);
		} catch (Exception e) {
			error = e;
		} finally {
			// The stream is closed even after a failure; a failing close is ignored and does not
			// replace the stored error.
			if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // do nothing
                }
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The dialog is dismissed first on both paths; it was shown in onPreExecute, so it is
		// never null here.
		progressDialog.dismiss();
		if (null == error) {
			owner.activity.finishWithResult(owner.localFile.getPath(), DropboxFileBrowser.makeKey(owner.entry.g), new DropboxFileRef(owner.entry));
			if (null != owner.callback)
				owner.callback.savePath();
		} else {
			ViewUtils.showErrorToast(owner.activity, error);
		}
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(owner.activity);
		progressDialog.setMessage(owner.activity.getString(R.string.downloading) + "...");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
