package com.solvalio.views.filebrowser.entries;

/**
 * Interface implemented by items appearing in the file browser.
 * 
 */
public interface BrowserEntry {
	public boolean isFolder();

	/**
	 * May be null; Drive entries have no path.
	 */
	public String getPath();

	public String getName();

	/**
	 * May be null or empty when an entry has no details line.
	 */
	public String getDescription();

	public long getSize();
}
