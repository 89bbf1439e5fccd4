package com.solvalio.views.filebrowser;

import android.app.ActionBar;
import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvalio.activities.viewer.FileBrowserActivity;
import com.solvalio.activities.viewer.R;

import java.util.List;

/**
 * Provides a pure actionBar (without compat) in the activity
 */
public class ActionBarController extends ViewController implements ActionBar.OnNavigationListener {
	private TextView titleView;
	
	private String selectedSuffix;
	
	public ActionBarController(FileBrowserActivity activity, List<FileSourceType> sources) {
		super(activity, sources);
	}
	
	/**
	 * Sets the items of the drop down navigation list
	 */
	private void populateNavigation() {
		Context context = activity.getActionBar().getThemedContext();
        // Items follow the order of sources, so navigation positions map directly to indexes in
        // sources.
        ArrayAdapter<String> list = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, buildLabels());
        activity.getActionBar().setListNavigationCallbacks(list, this);
	}
	
	/**
	 * We add the selection item as a custom view in the action bar
	 */
	private void ensureCustomView() {
		// The custom view is inflated and installed only once. Later calls reuse titleView.
		if (null == titleView) {
			View v = (RelativeLayout)activity.getLayoutInflater().inflate(getLayoutId(), null);
			
			activity.getActionBar().setCustomView(v);
			// set the "Done" button
			ImageButton doneButton = (ImageButton)v.findViewById(R.id.done);
	        // Done clicks go to the activity, not to this controller.
	        doneButton.setOnClickListener(activity);
	        titleView = (TextView)v.findViewById(android.R.id.text1);
	        selectedSuffix = activity.getResources().getString(R.string.selected);
		}
	}
	
	/**
	 * Updates the menu
	 */
	@Override
	public void refresh() {
		// Tool visibility is computed in createMenu, so invalidating the options menu has it
		// rebuilt.
		activity.invalidateOptionsMenu();
	}

	/**
	 * Select the item of the file source on the drop down list
	 */
	@Override
	public void select(FileSourceType type) {
		// type must be in sources, or indexOf passes -1.
		activity.getActionBar().setSelectedNavigationItem(sources.indexOf(type));
	}

	@Override
	public void setSources(List<FileSourceType> sources) {
		this.sources = sources;
		populateNavigation();
		// The navigation list is rebuilt first, so the select below indexes the new list.
		if (!sources.contains(activity.getCurrentMode()))
			activity.showBrowseMode();
		else
			select(activity.getCurrentMode());
	}

	/**
	 * Depending on the source and the selection, show or hide the tools 
	 * as Up, Delete, Rename or Home 
	 */
	@Override
	public boolean createMenu(Menu menu) {
		activity.getMenuInflater().inflate(R.menu.filebrowsermenu, menu);
		FileSourceType type = activity.getCurrentMode();
		
		if (null != type) {
			// When a mode is set, the activity must already have an adapter.
			int selectedItems = activity.getAdapter().getCheckedCount();
			boolean modeUp = false;
			boolean modeDelete = false;
			boolean modeRename = false;
			boolean modeHome = false;
			
			if (selectedItems > 0) {
				ensureCustomView();
				titleView.setText(selectedItems + " " + selectedSuffix);
				// While items are checked, list navigation is replaced by the custom view that
				// shows the count.
				activity.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
				activity.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				
				modeDelete = true;
				modeRename = selectedItems == 1;
			} else {
				// restore the navigation
				activity.getActionBar().setDisplayOptions(getNavigationDisplayOptions());
				setListNavigationMode();
				modeUp = isCloudSource(type);
				// In this branch the checked count is always 0, so the result equals modeUp.
				modeHome = activity.getAdapter().getCheckedCount() == 0 && isCloudSource(type);
			}
			
			menu.findItem(R.id.filebrowsermenu_up).setVisible(modeUp);
			menu.findItem(R.id.filebrowsermenu_delete).setVisible(modeDelete);
			menu.findItem(R.id.filebrowsermenu_rename).setVisible(modeRename);
			menu.findItem(R.id.filebrowsermenu_home).setVisible(modeHome);
		}
		
		return true;
	}
	
	/**
	 * Build the list navigation of the action bar
	 */
	@Override
	public void attach() {
		activity.getActionBar().setDisplayShowTitleEnabled(false);
		// List mode is set before select, because setSelectedNavigationItem requires a list or tab
		// navigation mode.
		activity.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		activity.getActionBar().setDisplayShowHomeEnabled(false);
		populateNavigation();
		select(activity.getDefaultMode());
	}

	@Override
	public void syncSelection() {
	}

	protected int getNavigationDisplayOptions() {
		return 0;
	}

	protected void setListNavigationMode() {
		activity.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
	}

	protected int getLayoutId() {
		return R.layout.actionbar_listcontext;
	}
	
	/**
	 * Select an item from the drop down list
	 */
	@Override
	public boolean onNavigationItemSelected(int position, long id) {
		// Picking the current mode again does not call setMode.
		if (sources.get(position) != activity.getCurrentMode())
			activity.setMode(sources.get(position));
		return true;
	}
}
