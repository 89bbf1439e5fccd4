/*
 * Presents a com.dropbox.client2.e object as a browser entry. Each getter reads one of its fields
 * directly, the name is the file name taken from field g, and the description is always an empty
 * string.
 */
package com.solvalio.views.filebrowser.entries;

import com.solvalio.viewer.search.ViewUtils;

public class DropboxEntry implements BrowserEntry {
	private com.dropbox.client2.e metadata;

	public DropboxEntry(com.dropbox.client2.e metadata) {
		this.metadata = metadata;
	}

	public com.dropbox.client2.e getMetadata() {
		return metadata;
	}

	@Override
	public boolean isFolder() {
		return metadata.d;
	}

	@Override
	public String getPath() {
		return metadata.g;
	}

	@Override
	public String getName() {
		return ViewUtils.getFileName(metadata.g);
	}

	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public long getSize() {
		return metadata.a;
	}
}
