/*
 * Applies the name typed in the rename dialog. A non-empty name targets a file with that name in
 * the same folder. If that file already exists the overwrite prompt is shown, otherwise the file
 * is renamed directly.
 */
package com.solvalio.views.filebrowser;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.views.filebrowser.entries.FileEntry;

import java.io.File;

class RenameClickListener implements DialogInterface.OnClickListener {
	final LocalFileBrowserAdapter browser;

	private final EditText input;
	private final FileEntry entry;

	RenameClickListener(LocalFileBrowserAdapter browser, EditText input, FileEntry entry) {
		this.browser = browser;
		this.input = input;
		this.entry = entry;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Editable value = input.getText();
		// A null or empty name does nothing and the dialog just closes. Any exception from the
		// file steps is shown as an error toast.
		if (value != null && value.toString() != null && !value.toString().equals("")) { //$NON-NLS-1$
			try {
				File oldFile = entry.getFile();
				File newFile = new File(oldFile.getParentFile(), value.toString());
				if (newFile.exists())
					browser.onFileDownloaded(oldFile, newFile);
				else
					browser.renameFile(oldFile, newFile);
			} catch (Exception e) {
				ViewUtils.showErrorToast(browser.activity, e);
			}
		}
	}
}
