/*
 * Base for file browser lists built from a stored list of recent paths, which subclasses supply
 * through getRecentPaths. goToRoot, called from the constructor, reloads the rows: each path
 * becomes a Dropbox or Drive entry by its prefix, a FileEntry when the local file exists, or is
 * dropped from the stored list. onStart shows a dialog whose clear button empties both the stored
 * list and the rows. goUp and openPath are empty overrides.
 */
package com.solvalio.views.filebrowser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvalio.activities.viewer.FileBrowserActivity;
import com.solvalio.activities.viewer.R;
import com.solvalio.views.filebrowser.entries.BrowserEntry;
import com.solvalio.views.filebrowser.entries.FileEntry;
import com.solvalio.views.filebrowser.entries.LabeledPathEntry;
import com.solvalio.views.filebrowser.entries.PrefixedPathEntry;

import java.io.File;
import java.util.Vector;

/**
 * Adapter providing data to a FileList based on recently used files
 *
 */
public abstract class AbstractFileAdapter extends LocalFileBrowserAdapter {

	public AbstractFileAdapter(FileBrowserActivity activity) {
		super(activity);
		
		// Fills the list during construction, so getRecentPaths must already work when the
		// subclass constructor has not yet run its own body.
		goToRoot();
	}

	@Override
	public void onStart() {
		// Asks for confirmation first; the positive button runs clearRecent through
		// ClearRecentClickListener, and the negative one only dismisses.
		String infotext = activity.getString(getClearMessageId());
		
		Dialog dialog = 
				new AlertDialog.Builder(activity)
				.setIcon(R.drawable.icon)
				.setMessage(infotext)
				.setPositiveButton(activity.getString(R.string.clear), new ClearRecentClickListener(this))
				.setNegativeButton(activity.getString(android.R.string.no), new DismissClickListener(this))
				.create();
		
		dialog.show();
		// Set after show; tapping outside the dialog cancels it without clearing anything.
		dialog.setCanceledOnTouchOutside(true);
	}
	
	@Override
	public void goUp() {
		
	}
	
	@Override
	protected void bindFavorite(Object o, View row, int position) {
		// Only local files get a favorites control; for cloud entries it is hidden when the row
		// layout has one.
		if(! (o instanceof FileEntry)) {
			ImageView favorites = (ImageView)row.findViewById(R.id.fileBrowserRowFavorites);
			if (favorites != null) {
				favorites.setVisibility(View.GONE);
			}
		} else {
			super.bindFavorite(o, row, position);
		}
	}

	@Override
	protected void openPath(String path) {
	}

	protected boolean isDropboxPath( String path ) {
		return path.startsWith(FileBrowserActivity.dropboxPrefix);
	}
	
	protected boolean isDrivePath( String path ) {
		return path.startsWith(FileBrowserActivity.drivePrefix);
	}
	
	protected abstract Vector<String> getRecentPaths();
	protected abstract int getClearMessageId();

	protected void loadRecentItems() {
		clearItems();
		Vector<String> paths = getRecentPaths();
		Vector<String> delete = new Vector<String>();
		if (paths.size() > 0) {
			File recent;
            for (String path : paths) {
                recent = new File(path);

                // Cloud prefixes are checked before exists because those paths are not local
                // files; e.g. a path starting with dropboxPrefix becomes a PrefixedPathEntry even
                // though no such file exists on disk.
                if (isDropboxPath(recent.getPath()))
                    items.add(new PrefixedPathEntry(recent.getPath()));
                else if (isDrivePath(recent.getPath()))
                    items.add(new LabeledPathEntry(recent.getPath()));
                else if (recent.exists())
                    items.add(new FileEntry(recent));
                else
                    delete.add(path);
            }
		}
		
		// Missing files are removed from the stored list after the loop rather than inside it,
		// since changing a Vector while a for-each loop iterates it throws
		// ConcurrentModificationException.
		for (String filepath : delete)
			paths.remove(filepath);
	}
	
	protected void finishLoading() {
		// Locks the side panel, then redraws with the new items.
		activity.setSidePanelLocked(true);
		notifyDataSetChanged();
	}

	protected void reload() {
		loadRecentItems();
		finishLoading();
	}
	@Override
	public void goToRoot() {
		reload();
	}
	
	protected void clearRecent() {
		// Empties the stored list returned by getRecentPaths, then the displayed rows.
		getRecentPaths().clear();
		clearItems();
		notifyDataSetChanged();
	}
	
	@Override
	protected int getRowLayout() {
		return R.layout.filebrowserrow_nocheckbox;
	}
	
	@Override
	protected void bindRow(Object o, View row, int position) {
		// Local files get a details line with size and description; other entries show only their
		// name.
		BrowserEntry entry = (BrowserEntry)o;
		
		((ImageView)row.findViewById(R.id.fileBrowserRowIcon)).setImageResource(fileIconRes);
		
		String path = entry.getName();
		if (o instanceof FileEntry) {
			((TextView)row.findViewById(R.id.fileBrowserRowDetails)).setText(formatSize(entry.getSize()) + ", " + entry.getDescription());
		}
		((TextView)row.findViewById(R.id.fileBrowserRowLabel)).setText(path);
	}
}
