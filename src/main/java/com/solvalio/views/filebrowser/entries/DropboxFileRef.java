/*
 * Serializable reference holding the k and g fields copied from the object when it is built.
 */
package com.solvalio.views.filebrowser.entries;

public class DropboxFileRef implements FileReference {

	private String name, path;

	public DropboxFileRef(com.dropbox.client2.e metadata) {
		this.name = metadata.k;
		this.path = metadata.g;
	}

	public String getPath() {
		return path;
	}

}
