/*
 * Names the kinds of file list the browser can show.
 */
package com.solvalio.views.filebrowser;

public enum FileSourceType {
	All, Browse, Favorites, Recent, Drive, Dropbox
}
