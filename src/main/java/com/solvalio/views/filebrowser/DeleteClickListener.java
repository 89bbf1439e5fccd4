/*
 * Confirm-button handler for the delete dialog. It deletes every checked file and drops each one
 * from the listing, the favorites and the recent files, then clears the selection and redraws.
 */
package com.solvalio.views.filebrowser;

import android.content.DialogInterface;

import java.io.IOException;

import com.solvalio.settings.AppSettings;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.views.filebrowser.entries.BrowserEntry;
import com.solvalio.views.filebrowser.entries.FileEntry;

class DeleteClickListener implements DialogInterface.OnClickListener {
	final LocalFileBrowserAdapter browser;

	DeleteClickListener(LocalFileBrowserAdapter browser) {
		this.browser = browser;
	}

	@Override
	public void onClick(DialogInterface d, int arg1) {
		try {
			for (BrowserEntry entry : browser.checkedItems) {
				// Each checked item is cast to FileEntry, so each one must be a FileEntry. A
				// failed delete throws into the catch below, which keeps the earlier deletions and
				// leaves the selection uncleared.
				if (!((FileEntry)entry).getFile().delete()) {
					throw new IOException("Could not delete " + entry.getPath());
				}
				browser.items.remove(entry);
				AppSettings.removeFavoriteFile(entry.getPath());
				AppSettings.getRecentFiles().remove(entry.getPath());
			}
			browser.checkedItems.clear();
			browser.activity.refreshView();
			browser.notifyDataSetChanged();
		} catch (Exception e) {
			ViewUtils.showErrorToast(browser.activity, e);
		}
	}
}
