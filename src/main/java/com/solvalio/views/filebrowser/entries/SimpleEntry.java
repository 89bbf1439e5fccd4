/*
 * Fixed name-and-path entry that is never a folder, has no description and reports size 0. The
 * no-argument constructor leaves both fields for subclasses to fill.
 */
package com.solvalio.views.filebrowser.entries;

public class SimpleEntry implements BrowserEntry {

	String name, path;

	public SimpleEntry()
	{
		
	}
	public SimpleEntry(String name, String path)
	{
		this.name = name;
		this.path = path;
	}
	
	@Override
	public boolean isFolder() {
		return false;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public long getSize() {
		return 0;
	}

}
