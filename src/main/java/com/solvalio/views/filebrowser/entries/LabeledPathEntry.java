/*
 * Parses a string made of the drive prefix, then a category, a colon and a path. The prefix is
 * removed by its length alone, without checking that it is actually there.
 */
package com.solvalio.views.filebrowser.entries;

import com.solvalio.activities.viewer.FileBrowserActivity;

public class LabeledPathEntry extends SimpleEntry {
	private String category;

	public LabeledPathEntry(String path) {
		try  {  
			// Example: the prefix followed by "docs:/a/b" gives category "docs" and path "/a/b".
			// With no colon, substring(0, -1) throws, so name and path fall back to the raw string
			// and category stays null.
			String p = path.substring(FileBrowserActivity.drivePrefix.length(), path.length());
			int delimiterIndex = p.indexOf(':');

			// The text before the colon is the category.
			category = p.substring(0, delimiterIndex);
			this.path = p.substring(delimiterIndex + 1, p.length());
			name = FileBrowserActivity.drivePrefix + " " + this.path; //$NON-NLS-1$
		} catch(Exception e) {
			name = path;
			this.path = path;
		}
	}
	
	public String getCategory() {
		return category;
	}

}
