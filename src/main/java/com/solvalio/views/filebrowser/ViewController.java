/*
 * Common base for the file browser's navigation controllers, holding the activity and the ordered
 * list of sources they show. Subclasses build their source pickers from buildLabels, whose label
 * order matches sources. They use isCloudSource to decide when folder tools appear. prepareMenu
 * shows the clear item only for Recent and Favorites.
 */
package com.solvalio.views.filebrowser;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.solvalio.activities.viewer.FileBrowserActivity;
import com.solvalio.activities.viewer.R;

import java.util.List;

/**
 * Manages the view of the file browser, depending on the context
 */
public abstract class ViewController {
	protected FileBrowserActivity activity;

	protected List<FileSourceType> sources;
	
	public ViewController(FileBrowserActivity activity, List<FileSourceType> sources) {
		this.activity = activity;
		this.sources = sources;
	}
	
	public void attachView(View rootView) { }
	public abstract void attach();
	public abstract boolean createMenu(Menu menu);
	
	public boolean prepareMenu(Menu menu) {
		MenuItem clearItem = menu.findItem(R.id.filebrowsermenu_clear);

		// Menus without a clear item are left alone, and so is a null mode.
		if (null != clearItem) {
			FileSourceType type = activity.getCurrentMode();
			if (null != type)
				clearItem.setVisible(type == FileSourceType.Recent || type == FileSourceType.Favorites);	
		}
		
		return true;
	}
	
	public abstract void setSources(List<FileSourceType> sources);
	public abstract void refresh();
	
	protected boolean isCloudSource(FileSourceType type) {
		// Browse counts as a cloud source here too, so the up and home tools also show while
		// browsing.
		return type == FileSourceType.Dropbox || type == FileSourceType.Browse || type == FileSourceType.Drive;
	}
	
	public abstract void select(FileSourceType type);
	public abstract void syncSelection();
	
	protected String[] buildLabels() {
		// Labels share positions with sources. Drive and Dropbox use their enum names instead of
		// string resources, which TabletListController relies on to tell cloud labels apart.
		String[] labels = new String[sources.size()];

		for (int i = 0; i < sources.size(); i++) {
			FileSourceType type = sources.get(i);
			
			if (type == FileSourceType.All)
				labels[i] = activity.getString(R.string.allpdfs);
			else if (type == FileSourceType.Drive || type == FileSourceType.Dropbox)
				labels[i] = type.name();
			else if (type == FileSourceType.Browse)
				labels[i] = activity.getString(R.string.browse);
			else if (type == FileSourceType.Favorites)
				labels[i] = activity.getString(R.string.favorites);
			else if (type == FileSourceType.Recent)
				labels[i] = activity.getString(R.string.recent);
		}
		
		return labels;
	}
}
