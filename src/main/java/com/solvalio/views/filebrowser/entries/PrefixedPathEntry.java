/*
 * Removes the length of dropboxPrefix from the front of the path. The name is that prefix plus the
 * last path segment.
 */
package com.solvalio.views.filebrowser.entries;

import com.solvalio.activities.viewer.FileBrowserActivity;

public class PrefixedPathEntry extends SimpleEntry
{
	public PrefixedPathEntry(String path) {
		try {
			this.path = path.substring(FileBrowserActivity.dropboxPrefix.length(), path.length());

			String p2 = this.path;
			// Example: a remainder of "/docs/a.pdf" gives the name prefix + " a.pdf". A string
			// shorter than the prefix throws, and the catch falls back to the raw string.
			int index = p2.lastIndexOf('/');
			if (index > -1)
				p2 = p2.substring(index+1, p2.length());
			
			name = FileBrowserActivity.dropboxPrefix + " " + p2;
		} catch (Exception e) {
			name = path;
			this.path = path;
		}
	}
}
