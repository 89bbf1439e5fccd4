/*
 * Lists one directory at a time: its non-hidden subfolders and its PDF files, sorted, plus a path
 * bar of ancestor folders. goUp, openPath and goToRoot all end in loadDirectory, which skips the
 * work when asked for the directory already shown.
 */
package com.solvalio.views.filebrowser;

import com.solvalio.activities.viewer.FileBrowserActivity;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.views.filebrowser.entries.BrowserEntry;
import com.solvalio.views.filebrowser.entries.FileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter providing data to a FileList. This adapter displays the current
 * directory and allows to navigate up the directory tree
 * 
 */
public class DirectoryAdapter extends LocalFileBrowserAdapter {

	private File currentDir;
	
	public DirectoryAdapter(FileBrowserActivity activity, String wdir) {
		super(activity);

		// Starts in wdir if it exists, else external storage, else the filesystem root.
		File f = null;
		if (!ViewUtils.isBlank(wdir)) {
			f = new File(wdir);
			if (!f.exists())
				f = null;
		}
		
		if (f == null) {
			f = ViewUtils.getExternalDir();
			if (!f.exists())
				f = new File("/");
		}
		
		loadDirectory(f);
	}

	private void loadDirectory(File dir) {
		// Reloading the directory already shown does nothing; goToRoot clears currentDir first to
		// force a refresh.
		if (currentDir != null && currentDir.equals(dir))
			return;

		currentDir = dir;
		
		clearItems();
		// listFiles returns null for unreadable or non-directory paths, and the list then stays
		// empty.
		File[] content = currentDir.listFiles();
		if (content != null) {
			for (File f : content) {
				if (f.isDirectory()) {
					// Folders whose names start with a dot are skipped; files starting with a dot
					// still show if they end in .pdf.
					if (f.getName().startsWith("."))
						continue;
					items.add(new FileEntry(f));
				}
				else if (f.getName().toLowerCase().endsWith(".pdf"))
					items.add(new FileEntry(f));
			}

			Collections.sort(items, new ItemComparator());
		}	
		
		// Have FileListView scroll to top after layout finished:
		activity.getFileList().setPendingScrollToTop(true);
		
		notifyDataSetChanged();
		
		// Builds the path bar from the root down: for /sdcard/docs the segments are /, /sdcard,
		// /sdcard/docs.
		List<BrowserEntry> segments = new ArrayList<BrowserEntry>();
		File seg = currentDir;
		while (seg != null) {
			segments.add(0, new FileEntry(seg));
			seg = seg.getParentFile();
		}
		
		activity.populatePath(segments);
	}

	@Override
	public void goUp() {
		File newDir = currentDir.getParentFile();
		// At the filesystem root getParentFile is null, so goUp stays where it is.
		if (newDir == null || !newDir.exists())
			return;

		loadDirectory(newDir);
	}

	
	@Override
	public void onStart() {
	}

	@Override
	protected void openPath(String path) {
		if (!path.equals(currentDir.getPath()))
			loadDirectory(new File(path));
	}
	
	@Override
	public void goToRoot() {
		File newDir = currentDir;
		currentDir = null;
		loadDirectory(newDir);
	}
	
	@Override
	public File currentFile() {
		return currentDir;
	}
	
	
}
