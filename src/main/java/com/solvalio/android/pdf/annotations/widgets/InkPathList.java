/*
 * Ordered list of ink paths with a modified flag. Both addPath overloads set the flag, and
 * hasContent is true while it is set; otherwise it is true only if some path reports closed, so an
 * empty unmodified list has no content.
 */
package com.solvalio.android.pdf.annotations.widgets;

import com.solvalio.android.pdf.annotations.PathGeometry;

import java.util.Vector;

public class InkPathList {
	private Vector paths = new Vector();
	 private boolean modified = false;

	public InkPathList() {
		paths = new Vector();
	}

	public PathGeometry addPath() {
		PathGeometry path = new InkPath();
		paths.add(path);

		modified = true;
		return path;
	}

	public PathGeometry getPath(int i) {
		return (PathGeometry) paths.get(i);
	}

	public void addPath(PathGeometry path) {
		paths.add(path);

		modified = true;
	}
	
	 /**
	  * Clearing the flag makes hasContent fall back to scanning for a closed path.
	  */
	 public void setModified(boolean val){
		 modified = val;
	 }

	public int size() {
		return paths.size();
	}
	
	
	public boolean hasContent() {
		if (modified) {
			return true;
		} else {
			boolean hasContent = false;

			for (int i = 0; i < paths.size(); i++) {
				PathGeometry path = (PathGeometry) paths.get(i);

				if (path.isClosed()) {
					hasContent = true;
					break;
				}
			}

			return hasContent;
		}
	}
}
