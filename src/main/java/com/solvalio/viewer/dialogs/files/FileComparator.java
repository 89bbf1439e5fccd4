/*
 * Orders files for the browser: directories before regular files, then by case-insensitive name,
 * so directory "zeta" precedes "alpha.pdf" and "Beta.pdf" follows "alpha.pdf".
 */
package com.solvalio.viewer.dialogs.files;

import java.io.File;
import java.util.Comparator;

/**
 * Comparator for File objects. Directories come before other file types.
 */
class FileComparator implements Comparator {

	final FileBrowserDialog owner;
	
	FileComparator(FileBrowserDialog dialog) {
		owner = dialog;
	}
	
	public int compareFiles(File f0, File f1) {
    int result;

    if ((f0.isDirectory() && f1.isDirectory()) || (f0.isFile() && f1.isFile())) {
     result = f0.getName().toLowerCase().compareTo(f1.getName().toLowerCase());
    } else if (f0.isDirectory()) {
     result = -1;
    } else {
     result = 1;
    }

    return result;
   }

	@Override
	public int compare(Object obj0, Object obj1) {
		return compareFiles((File)obj0, (File)obj1);
	}
}
