/*
 * Runs the external storage scan of FileBrowserAdapter off the UI thread. onPreExecute clears the
 * rows and creates the buffer that scanFolder fills, and each batch it publishes arrives in
 * onProgressUpdate on the UI thread, where it is appended to the adapter's items.
 */
package com.solvalio.views.filebrowser;

import android.os.AsyncTask;
import android.os.Environment;

import com.solvalio.views.filebrowser.entries.BrowserEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class FileScanTask extends AsyncTask<Void, List<Object>, Void> {
	final FileBrowserAdapter owner;
	private List<BrowserEntry> results;

	FileScanTask( FileBrowserAdapter fileBrowserAdapter ) {
		super();
		owner = fileBrowserAdapter;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return scanStorage(params);
	}

	protected Void scanStorage(Void... params) {
		owner.scanFolder(results, Environment.getExternalStorageDirectory(), this);
		
		return null;
	}

	@Override
	protected void onPreExecute() {
		owner.clearItems();
		owner.activity.setSidePanelLocked(true);
		// Created on the UI thread before doInBackground starts using it.
		results = new ArrayList<BrowserEntry>();
	}

	protected void finishScan(Void result) {
	}

	@Override
	protected void onPostExecute(Void result) {
		finishScan(result);
	}

	/**
	 * Called by scan function when results are ready to be published
	 */
	public void publishResults(List<Object> results) {
		super.publishProgress(results);
	}
	
	protected void addResults(List<Object>... results) {
		// Only the first argument is used; publishResults always passes exactly one list.
		owner.items.addAll((Collection) results[0]);
		owner.notifyDataSetChanged();
	}
	
	@Override
	protected void onProgressUpdate(List<Object>... values) {
		addResults(values);
	}
}
