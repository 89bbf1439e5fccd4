/*
 * Lists the favorite paths from AppSettings, sorted by ItemComparator with folders first and then
 * by name. Taking a file off the favorites also drops its row from this list at once.
 */
package com.solvalio.views.filebrowser;

import android.widget.ImageView;

import com.solvalio.activities.viewer.FileBrowserActivity;
import com.solvalio.activities.viewer.R;
import com.solvalio.settings.AppSettings;

import java.util.Collections;
import java.util.Vector;

/**
 * Lists the favorite files.
 */
public class FavoritesAdapter extends AbstractFileAdapter {

	public FavoritesAdapter(FileBrowserActivity activity) {
		super(activity);
	}
	
	@Override
	public void toggleFavorite(ImageView v) {
		super.toggleFavorite(v);
		// The view's tag must hold the row's Integer position; the cast to int calls remove by
		// index, not by object.
		items.remove(((Integer) v.getTag()).intValue());
		notifyDataSetChanged();
	}
	
	@Override
	public void openPath(String folderPath) {
		activity.setPath(folderPath);
	}
		
	@Override
	protected void reload() {
		// Get all favorites
		loadRecentItems();
		//sort them, folders first, then by name
		Collections.sort(items, new ItemComparator());
		finishLoading();
	}

	@Override
	protected Vector<String> getRecentPaths() {
		return AppSettings.getFavoriteFiles();
	}
	
	@Override
	protected int getClearMessageId() {
		return R.string.clearfavoriteswarning;
	}
}
