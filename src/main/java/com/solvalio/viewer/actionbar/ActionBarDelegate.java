/*
 * Holds the shared state and default behaviour for all action bar variants: the owning activity,
 * the current DocumentMode and the OptionsMenuUpdater that sets item visibility. Subclasses must
 * supply menu creation, the home icon and visibility updates, while the other hooks default to
 * doing nothing. Several methods cast the activity to ViewerActivity, so it must be one.
 */
package com.solvalio.viewer.actionbar;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.solvalio.activities.viewer.ViewerActivity;
import com.solvalio.viewer.DisplayMode;

public abstract class ActionBarDelegate {
	public final Activity activity;
	protected DocumentMode mode;
	
	public OptionsMenuUpdater menuUpdater;
	
	/**
	 * createMenuUpdater runs inside this constructor, before any subclass field initialisers, so
	 * an override must not rely on subclass fields.
	 */
	protected ActionBarDelegate(Activity activity) {
		this.activity = activity;
		mode = DocumentMode.NODOCUMENT;
		
		createMenuUpdater();
	}
	
	public MenuInflater wrapMenuInflater(MenuInflater original) {
		return original;
	}
	
	protected void createMenuUpdater() {
		menuUpdater = new OptionsMenuUpdater();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		// nothing
	}
	
	/**
	 * CONTINUOUS maps to DEFAULT, while REFLOW and THUMBNAIL keep their names; any other display
	 * mode leaves the current mode unchanged, but visibility is still refreshed.
	 */
	public void setViewMode(DisplayMode mode) {
		if (mode == DisplayMode.CONTINUOUS)
			this.mode = DocumentMode.DEFAULT;
		else if (mode == DisplayMode.REFLOW)
			this.mode = DocumentMode.REFLOW;
		else if (mode == DisplayMode.THUMBNAIL)
			this.mode = DocumentMode.THUMBNAIL;
		updateVisibility();
	}
	
	protected void onTitleChanged(CharSequence title, int color) {
		// nothing
	}
	
	public abstract boolean onCreateOptionsMenu(Menu menu);
	
	/**
	 * The search pane is toggled only when the viewer actually holds a document.
	 */
	public void onDocumentLoaded() {
		// Toggle the Searching pane
		if (((ViewerActivity) activity).getViewer().getDocument() != null)
			((ViewerActivity) activity).toggleSearchPane();				
		
	}
	
	public void onPostCreate(Bundle savedInstanceState) {
		// nothing
	}
	
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
	
	public abstract void updateHomeIcon();
	
	public void updateMenu(Menu menu) {
		menuUpdater.updateOptionsMenu(menu, (ViewerActivity) activity, this);
	}
	
	protected abstract void updateVisibility();
	
	public void onViewerChanged() {
	  // nothing
	}
	
	/**
	 * After closing, the mode becomes NODOCUMENT.
	 */
	public void closeDocument() {
		// The icon and title are refreshed first, and only then is the mode reset, so
		// updateVisibility sees NODOCUMENT.
		updateHomeIcon();
		
		((ViewerActivity) activity).updateTitle();
		mode = DocumentMode.NODOCUMENT;
		updateVisibility();
	}
}
