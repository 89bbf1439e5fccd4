/*
 * Orders browser entries with folders before files, and entries of the same kind by lower-cased
 * name.
 */
package com.solvalio.views.filebrowser;

import com.solvalio.views.filebrowser.entries.BrowserEntry;

import java.util.Comparator;

public class ItemComparator implements Comparator {
	
	public int compareItems(BrowserEntry e1, BrowserEntry e2) {
		boolean isEntry1Dir = e1.isFolder();
		boolean isEntry2Dir = e2.isFolder();
		
		// For example folder "b" against file "A" gives -1, while files "Zeta" and "alpha" compare
		// as "zeta" and "alpha", so alpha sorts first.
		if ((isEntry1Dir && isEntry2Dir) || (!isEntry1Dir && !isEntry2Dir)) {
			return e1.getName().toLowerCase().compareTo(e2.getName().toLowerCase());
		}
		else if (isEntry1Dir && !isEntry2Dir) {
			return -1;
		}
		return 1;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareItems((BrowserEntry)o1, (BrowserEntry)o2);
	}			

}
