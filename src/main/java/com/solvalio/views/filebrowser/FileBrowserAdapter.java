/*
 * Lists every PDF below external storage, found by a FileScanTask running in the background.
 * scanFolder walks the folder tree depth first and, for each folder holding PDFs, publishes a
 * header entry for that folder followed by its sorted files; the task appends each batch to items
 * on the UI thread. getView draws headers as plain text rows and files as full rows. goToRoot, run
 * from the constructor, cancels any running scan and starts a new one.
 */
package com.solvalio.views.filebrowser;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvalio.activities.viewer.FileBrowserActivity;
import com.solvalio.activities.viewer.R;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.views.filebrowser.entries.BrowserEntry;
import com.solvalio.views.filebrowser.entries.FileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter listing all PDF files found on external storage, grouped by
 * folder.
 */
public class FileBrowserAdapter extends LocalFileBrowserAdapter {

	FileScanTask scantask;
	
	public FileBrowserAdapter(FileBrowserActivity activity) {
		super(activity);
		
		goToRoot();
	}

	// Recursively collects PDF files below dir, publishing each folder's results to the task
	void scanFolder(List<BrowserEntry> result, File dir, FileScanTask task) {
		if (dir == null)
			return;
		
		List<File> dirs = new ArrayList<File>();
		List<FileEntry> files = new ArrayList<FileEntry>();
		
		File[] children = dir.listFiles();
		if (children == null)
			return;
		
		for (int i = 0; i < children.length; ++i) {
			if (children[i].isDirectory())
				dirs.add(children[i]);
			else if (children[i].getName().toLowerCase().endsWith(".pdf"))
				files.add(new FileEntry(children[i]));
		}
		
		// Folders without PDFs add no header, but their subfolders are still scanned.
		if (files.size() > 0) {
			result.add(new FileEntry(dir));
			Collections.sort(files, new ItemComparator());
			result.addAll(files);
		}
		
		// Publishes a copy because result is cleared and reused right away, while the UI thread
		// reads the published list later.
		task.publishResults(new ArrayList<Object>(result));
		result.clear();
		
		for (File d : dirs)
			scanFolder(result, d, task);
	}
	
	@Override
	public void goUp() {
	}

	@Override
	protected void openPath(String path) {
	}

	@Override
	public void onStart() {
	}

	public void cancelScan() {
		if (scantask != null)
			scantask.cancel(true);
	}
	
	@Override
	public void goToRoot() {
		cancelScan();
		// An AsyncTask instance can be executed only once, so every rescan needs a new task.
		scantask = new FileScanTask(this);
		scantask.execute();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		
		BrowserEntry entry = items.get(position);
		if (entry.isFolder()) {
			// Header and file rows use different layouts, so a recycled view is reused only when
			// its type matches; otherwise a new one is inflated.
			if (!(row instanceof TextView))
				row = inflater.inflate(R.layout.filebrowserrowdir, null);
			TextView label = (TextView)row;
			label.setText(entry.getPath());
		} else {
			if (!(row instanceof RelativeLayout)) 
				row = inflater.inflate(R.layout.filebrowserrow, null);
			
			bindChecked(entry, row, position);
			bindRow(entry, row, position);
			bindFavorite(entry, row, position);
			
	        // Decided once, on the first file row drawn: the details text is tinted grey only on
	        // tablets running below Honeycomb.
	        if (tintDetails == null) {
	        	tintDetails = ViewUtils.isTablet(activity) && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	        	detailsColor = Color.rgb(132, 132, 132);
	        }
	        
	        if (tintDetails) {
	        	TextView details = (TextView) row.findViewById(R.id.fileBrowserRowDetails);
	        	if (details != null)
	        		details.setTextColor(detailsColor);
	        }
		}
		
		return row;
	}
}
