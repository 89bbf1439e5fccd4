package com.dropbox.client2;

import java.util.List;

/**
 * Stand-in for the Dropbox SDK's entry (metadata of one file or folder); the SDK is not served by
 * any registry. Only the fields the app reads.
 */
public class e {
	/** Size in bytes. */
	public long a;
	/** Whether the entry is a folder. */
	public boolean d;
	/** Path from the top folder, "/" for the top folder itself. */
	public String g;
	/** Name of the file. */
	public String k;
	/** Whether the entry was deleted. */
	public boolean m;
	/** Children of a listed folder, null otherwise. */
	public List<e> n;

	/**
	 * Path of the folder holding this entry, "" for the top folder.
	 */
	public String a() {
		if (g == null || g.length() <= 1)
			return "";
		int idx = g.lastIndexOf('/');
		return idx <= 0 ? "/" : g.substring(0, idx);
	}
}
