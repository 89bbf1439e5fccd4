/*
 * Recent-files list that can reopen cloud entries as well as local ones. openItem sends Dropbox
 * entries through Dropbox login and Drive entries through Drive authorization, whose callbacks
 * start a download; local entries use the inherited open. When a Drive download completes,
 * onFileDownloaded passes the local copy's path, a key made from the Drive id and title, and a
 * DriveFileRef to the activity.
 */
package com.solvalio.views.filebrowser;

import android.view.View;
import android.widget.ImageView;

import com.solvalio.activities.viewer.FileBrowserActivity;
import com.solvalio.activities.viewer.R;
import com.solvalio.cloud.DriveAuthHelper;
import com.solvalio.cloud.DropboxAuthHelper;
import com.solvalio.settings.AppSettings;
import com.solvalio.views.filebrowser.entries.BrowserEntry;
import com.solvalio.views.filebrowser.entries.DriveFileRef;
import com.solvalio.views.filebrowser.entries.LabeledPathEntry;
import com.solvalio.views.filebrowser.entries.PrefixedPathEntry;

import java.io.File;
import java.util.Vector;

/**
 * Adapter providing data to a FileList based on the recent files list
 * 
 */
public class RecentFileAdapter extends AbstractFileAdapter implements DriveDownloadCallback {

	public RecentFileAdapter(FileBrowserActivity activity) {
		super(activity);
	}
	
	@Override
	public void openItem(int position) {
		BrowserEntry entry = items.get(position);
		
		if (entry instanceof PrefixedPathEntry) {
			DropboxAuthHelper.authenticate(activity, new DropboxLoginCallback(this, entry.getPath()));
		} else if (entry instanceof LabeledPathEntry) {
			// Drive entries pass their category, not their path, to the login callback and from
			// there to the downloader.
			DriveAuthHelper.authorize(activity, new DriveLoginCallback(this, ((LabeledPathEntry)entry).getCategory()));
		} else {
			super.openItem(position);
		}
	}
	
	@Override
	public void onFileDownloaded(File file, com.google.api.services.drive.model.File driveFile) {
		activity.finishWithResult(file.getPath(), DriveFileBrowser.makeKey(driveFile.getId(), driveFile.getTitle()),
                                  new DriveFileRef(driveFile));
	}
	
	@Override
	protected void bindRow(Object o, View row, int position) {
		super.bindRow(o, row, position);
		
		BrowserEntry entry = (BrowserEntry)o;
		// Replaces the icon the base class just set, giving cloud entries the cloud icon.
		if (entry instanceof LabeledPathEntry || entry instanceof PrefixedPathEntry)
			((ImageView) row.findViewById(R.id.fileBrowserRowIcon)).setImageResource(R.drawable.cloud);
		else
			((ImageView) row.findViewById(R.id.fileBrowserRowIcon)).setImageResource(fileIconRes);
	}
	
	@Override
	protected Vector<String> getRecentPaths() {
		// The list from AppSettings, which loadRecentItems prunes and clearRecent empties.
		return AppSettings.getRecentFiles();
	}

	@Override
	protected int getClearMessageId() {
		return R.string.clearrecentwarning;
	}

}
