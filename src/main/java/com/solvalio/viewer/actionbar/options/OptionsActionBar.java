/*
 * Drives the viewer's top options menu from the current DocumentMode. When the viewer changes,
 * updateVisibility invalidates the menu so the platform builds it again. onCreateOptionsMenu then
 * places and shows items for the mode, and onPrepareOptionsMenu hides search where it does not
 * apply. Selection highlighting is applied afterwards by a MenuRefresher posted to the viewer,
 * which calls setViewSelected. The activity is cast to ViewerActivity, so it must be one.
 */
package com.solvalio.viewer.actionbar.options;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.solvalio.activities.viewer.R;
import com.solvalio.activities.viewer.ViewerActivity;
import com.solvalio.viewer.actionbar.ActionBarDelegate;
import com.solvalio.viewer.actionbar.DocumentMode;

/**
 * The View Options Action Bar is the top toolbar for the Viewer
 */
@TargetApi(14)
public class OptionsActionBar extends ActionBarDelegate {

	/**
	 * The class constructors
	 */

	public OptionsActionBar(Activity activity) {
		super(activity);
	}

	/**
	 * The helper methods
	 */
	@SuppressWarnings("deprecation")
	public void setHomeIcon(int sourceResourceId) {
		// setIcon needs API 14; older platforms get the image set directly on the
		// android.R.id.home ImageView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			activity.getActionBar().setIcon(sourceResourceId);
		else
			((ImageView) activity.findViewById(android.R.id.home)).setImageResource(sourceResourceId);
	}

	protected void setViewSelected(int viewId, boolean selected) {
		// A view that is missing or not VISIBLE is left alone, so calling this for an item not
		// currently shown does nothing.
		if (activity.findViewById(viewId) != null && activity.findViewById(viewId).getVisibility() == View.VISIBLE)
			activity.findViewById(viewId).setSelected(selected);
	}

	/************************************** The implementation methods **********************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		updateMenuItems(menu);
		// Returning true lets the menu be displayed.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The optionsmenusearchsub is hidden in Reflow mode and No Document view
		MenuItem searchItem = menu.findItem(R.id.optionsmenusearchsub);
		if (searchItem != null)
			searchItem.setVisible(!(mode == DocumentMode.NODOCUMENT || mode == DocumentMode.REFLOW));

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void updateHomeIcon() {
		setHomeIcon(R.drawable.icon);
	}

	@Override
	protected void updateVisibility() {
		// Invalidating makes the platform call onCreateOptionsMenu and onPrepareOptionsMenu again,
		// which reapplies updateMenuItems for the current mode.
		activity.invalidateOptionsMenu();
	}

	// Sets which items show in the action bar and which are visible for the current mode
	protected void updateMenuItems(Menu menu) {
		// Menu.NONE is 0, the same value as SHOW_AS_ACTION_NEVER, so modes that keep this value
		// (THUMBNAIL and REFLOW) send the file item to the overflow menu.
		int fileItemVisibilityMode = Menu.NONE;
		boolean viewOptionsVisible = false, navPaneVisible = true;

		// Outcome per mode: DEFAULT and unlisted modes show file in the bar, view options and nav
		// pane; NODOCUMENT shows file in the bar and hides the other two; THUMBNAIL keeps file in
		// the overflow; REFLOW keeps file in the overflow and hides the nav pane.
		if (mode != DocumentMode.DEFAULT) {
			if (mode == DocumentMode.NODOCUMENT) {
				fileItemVisibilityMode = MenuItem.SHOW_AS_ACTION_ALWAYS;
				navPaneVisible = false;
			} else if (mode == DocumentMode.THUMBNAIL) {
				viewOptionsVisible = true;
			} else if (mode == DocumentMode.REFLOW) {
				viewOptionsVisible = true;
				navPaneVisible = false;
			} else {
				viewOptionsVisible = true;
				fileItemVisibilityMode = MenuItem.SHOW_AS_ACTION_ALWAYS;
			}
		} else {
			viewOptionsVisible = true;

			fileItemVisibilityMode = MenuItem.SHOW_AS_ACTION_ALWAYS;
		}

		// The file item stays out of the action bar in thumbnail and reflow modes
		menu.findItem(R.id.optionsmenufile).setShowAsAction(fileItemVisibilityMode);
		// View options is always pinned to the bar when shown; only its visibility changes with
		// the mode.
		menu.findItem(R.id.optionsmenuviewoptions).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.findItem(R.id.optionsmenuviewoptions).setVisible(viewOptionsVisible);
		menu.findItem(R.id.optionsmenunavpaneactionbar).setVisible(navPaneVisible);

		// Selection state is applied later through the viewer's queue; with no viewer yet, no
		// refresh is posted and selection stays as it is.
		if (((ViewerActivity) activity).getViewer() != null) {
			((ViewerActivity) activity).getViewer().post(new MenuRefresher(this));
		}
	}

	@Override
	public void onViewerChanged() {
		updateVisibility();
	}

}
