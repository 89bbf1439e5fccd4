/*
 * Tablet controller that shows the sources as two side lists, local and cloud, instead of list
 * navigation. Positions map to one index into sources, with cloud entries counted after all local
 * ones. The controller checks the matching row and sets the activity's mode. selectedIndex holds
 * the checked source so clearChecked can uncheck it before the next one. From ActionBarController
 * it keeps the selection bar handling, but with home and title display options and no list
 * navigation mode.
 */
package com.solvalio.views.filebrowser;

import android.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solvalio.activities.viewer.FileBrowserActivity;
import com.solvalio.activities.viewer.R;
import com.solvalio.viewer.search.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a list view in the left as tab 
 */
public class TabletListController extends ActionBarController implements AdapterView.OnItemClickListener {
	
	private ListView localList, cloudList;
	/**
	 * Index into sources of the checked row, or -1 before anything is checked.
	 */
	private int selectedIndex = -1;
	/**
	 * Index in sources of the first cloud source, or -1 when there are none, in which case a
	 * single list is used.
	 */
	private int firstCloudIndex = -1;
	
	private View rootView;
	/**
	 * Left padding in pixels for list rows, read by IndentedAdapter.
	 */
	int indentation;
	
	public TabletListController(FileBrowserActivity activity, List<FileSourceType> sources) {
		super(activity, sources);
	}
	
	private void selectPosition(int selectedPosition) {
		// Picking the current mode again does nothing; otherwise the old row is unchecked before
		// selectedIndex changes, since clearChecked reads it.
		if (sources.get(selectedPosition) != activity.getCurrentMode()) {
			clearChecked();
			selectedIndex = selectedPosition; 
			updateChecked();
			activity.setMode(sources.get(selectedPosition));
		}
	}
	
	private boolean isCloudName(String name) {
		// Matches labels, not types: buildLabels uses the enum name as the label for Drive and
		// Dropbox.
		return name.equals(FileSourceType.Dropbox.name()) || name.equals(FileSourceType.Drive.name());
	}
	
	private void buildLists() {
		// Reset so that a rebuild with no cloud sources goes back to a single list.
		firstCloudIndex = -1;
		
		List<String> localNames = new ArrayList<String>();
		List<String> cloudNames = new ArrayList<String>();
		String[] names = buildLabels();
		
		for (int i = 0; i < names.length; i++) {
			// For example sources [All, Browse, Dropbox, Drive] give local [All, Browse], cloud
			// [Dropbox, Drive] and firstCloudIndex 2.
			if (isCloudName(names[i])) {
				if (firstCloudIndex == -1)
					firstCloudIndex = i;
				cloudNames.add(names[i]);
			} else {
				localNames.add(names[i]);
			}
		}
		
		// 20 dp converted to pixels, set before the adapters that read it are created.
		indentation = ViewUtils.dpToPx(20, activity);
		localList.setAdapter(new IndentedAdapter<String>(this, activity, android.R.layout.simple_list_item_activated_1, localNames));
		cloudList.setAdapter(new IndentedAdapter<String>(this, activity, android.R.layout.simple_list_item_activated_1, cloudNames));
	}
	
	private void updateChecked() {
		// Subtracting localList's count only works when every cloud source comes after every local
		// one in sources; for example selectedIndex 3 with two local rows checks cloud row 1.
		if (firstCloudIndex > -1) {
			// two lists
			if (selectedIndex >= firstCloudIndex) {
				// activate the cloud item
				cloudList.setItemChecked(selectedIndex - localList.getCount(), true);
			} else {
				// activate the local item
				localList.setItemChecked(selectedIndex, true);
			}
		} else {
			// single list
			localList.setItemChecked(selectedIndex, true);
		}
	}
	
	private void clearChecked() {
		// With nothing checked yet (-1) there is no row to uncheck.
		if (selectedIndex >= 0) {
			if (firstCloudIndex > -1) {
				// two lists
				if (selectedIndex >= firstCloudIndex) {
					// deactivate the cloud item
					cloudList.setItemChecked(selectedIndex - localList.getCount(), false);
				} else {
					// deactivate the local item
					localList.setItemChecked(selectedIndex, false);
				}
			} else {
				// single list
				localList.setItemChecked(selectedIndex, false);
			}
		}
	}
	
	@Override
	public void attachView(View rootView) {
		// Both lists must be found before buildLists gives them adapters.
		this.rootView = rootView;
		localList = (ListView)rootView.findViewById(R.id.listReg);
		cloudList = (ListView)rootView.findViewById(R.id.listCloud);
		
		buildLists();
		
		localList.setOnItemClickListener(this);
		cloudList.setOnItemClickListener(this);
		
		applyPanelWidth();
	}
	
	/**
	 * Rebuilds the side lists after a configuration change, checks the current source again and
	 * resizes the panel to the new window width.
	 */
	public void populateNavigation() {
		buildLists();
		updateChecked();
		applyPanelWidth();
	}
	
	@Override
	public void select(FileSourceType type) {
		// A type not in sources gives -1, which sources.get rejects.
		selectPosition(sources.indexOf(type));
	}
	
	@Override
	public void setSources(List<FileSourceType> sources) {
		this.sources = sources;
		
		buildLists();
		
		if (!sources.contains(activity.getCurrentMode()))
			activity.showBrowseMode();
		else {
			// selectedIndex is set straight from sources here, without calling setMode, because
			// the mode stays the same.
			selectedIndex = this.sources.indexOf(activity.getCurrentMode());
			updateChecked();
		}
	}
	
	/**
	 * Left empty so the parent's list navigation setup is skipped.
	 */
	@Override
	public void attach() {
	}
	
	@Override
	public void syncSelection() {
		// Only the row is checked; the old row is not unchecked first.
		selectedIndex = sources.indexOf(activity.getCurrentMode());
		updateChecked();
	}
	
	@Override
	protected int getNavigationDisplayOptions() {
		// Used when no files are checked, bringing back the home icon and title in place of list
		// navigation.
		return ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE;
	}

	@Override
    protected void setListNavigationMode() {
		// no navigation mode
	}
	
	@Override
	protected int getLayoutId() {
		// Layout for the selection bar that ActionBarController shows while files are checked.
		return R.layout.actionbar_listcontext_tablet;
	}

	// size the panel to a quarter of the window
	public void applyPanelWidth() {
		ViewUtils.setWidthFraction(rootView, activity.getWindow(), 0.25f);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A cloud row's position is shifted past the local rows; for example cloud row 1 with two
		// local rows becomes index 3.
		int index = position;
		if (parent == cloudList) {
			// offset by size of the other list
			index += localList.getCount();
		}
		selectPosition(index);
	}
}
