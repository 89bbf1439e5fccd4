/*
 * Dialog button handler that asks the owning adapter to rename source to target when clicked; both
 * files are fixed when the listener is built.
 */
package com.solvalio.views.filebrowser;

import android.content.DialogInterface;

import java.io.File;

/**
 * Dialog handler that invokes the renameFile method on proceed.
 */
class FileOperationClickListener implements DialogInterface.OnClickListener {
	final LocalFileBrowserAdapter owner;
	private final File source;
	private final File target;

	FileOperationClickListener(LocalFileBrowserAdapter localFileBrowserAdapter, File src, File trg) {
		super();
		owner = localFileBrowserAdapter;
		
		source = src;
		target = trg;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.renameFile(source, target);
	}
}
