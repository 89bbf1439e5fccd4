/*
 * Tablet form of the custom title bar: one clickable text tab per source replaces the drop-down.
 * attachView binds the tabs, shows only those whose type is in sources, and sizes the side panel.
 * A tab click sets the activity's mode and highlights that tab. Tool and done clicks still go to
 * CompatController. The title view serves as the anchor that the selection bar replaces.
 */
package com.solvalio.views.filebrowser;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.solvalio.activities.viewer.FileBrowserActivity;
import com.solvalio.activities.viewer.R;
import com.solvalio.viewer.search.ViewUtils;

import java.util.List;

public class TabletCompatController extends CompatController {
	private TextView recentLabel, allLabel, dropboxLabel, driveLabel, browseLabel, favoritesLabel, titleView;
	/**
	 * Tab highlighted now, kept so its background can be cleared before a new one is highlighted.
	 */
	private TextView selectedLabel = null;
	
	private View rootView;
	
	public TabletCompatController(FileBrowserActivity activity, List<FileSourceType> sources) {
		super(activity, sources);
	}
	
	private void highlight(FileSourceType type) {
		if (null != selectedLabel) {
			// Clearing the old background first keeps only one tab marked.
			selectedLabel.setBackgroundDrawable(null);
		}
		switch (type) {
		case All:
			selectedLabel = allLabel;
			break;
		case Browse:
			selectedLabel = browseLabel;
			break;
		case Favorites:
			selectedLabel = favoritesLabel;
			break;
		case Recent:
			selectedLabel = recentLabel;
			break;
		case Drive:
			selectedLabel = driveLabel;
			break;
		case Dropbox:
			selectedLabel = dropboxLabel;
			break;
		}
		// set the selected state
		selectedLabel.setBackgroundColor(Color.rgb(51, 181, 229));
		// Redraws the tab so the new background shows.
		selectedLabel.invalidate();
	}

	private void updateTabs() {
		// Each tab is visible only when its type is in sources; for example, without Drive the
		// Drive tab is GONE.
		int allTabState = sources.contains(FileSourceType.All) ? View.VISIBLE : View.GONE;
		int browseTabState = sources.contains(FileSourceType.Browse) ? View.VISIBLE : View.GONE;
		int favoritesTabState = sources.contains(FileSourceType.Favorites) ? View.VISIBLE : View.GONE;
		int recentTabState = sources.contains(FileSourceType.Recent) ? View.VISIBLE : View.GONE;
		int driveTabState = sources.contains(FileSourceType.Drive) ? View.VISIBLE : View.GONE;
		int dropboxTabState = sources.contains(FileSourceType.Dropbox) ? View.VISIBLE : View.GONE;
		
		allLabel.setVisibility(allTabState);
		browseLabel.setVisibility(browseTabState);
		favoritesLabel.setVisibility(favoritesTabState);
		recentLabel.setVisibility(recentTabState);
		driveLabel.setVisibility(driveTabState);
		dropboxLabel.setVisibility(dropboxTabState);
	}
	
	// bind the source tabs
	@Override
	public void attachView(View rootView) {
		// The tab fields stay null until this runs, so select, setSources and syncSelection on
		// this class need it called first.
		this.rootView = rootView;
		
		allLabel = (TextView)this.rootView.findViewById(R.id.textAll);
		browseLabel = (TextView)this.rootView.findViewById(R.id.textBrowse);
		favoritesLabel = (TextView)this.rootView.findViewById(R.id.textFavorites);
        recentLabel = (TextView)this.rootView.findViewById(R.id.textRecent);
        driveLabel = (TextView)this.rootView.findViewById(R.id.textDrive);
        dropboxLabel = (TextView)this.rootView.findViewById(R.id.textDropbox);
        
        allLabel.setOnClickListener(this);
        browseLabel.setOnClickListener(this);
        favoritesLabel.setOnClickListener(this);
        recentLabel.setOnClickListener(this);
        driveLabel.setOnClickListener(this);
        dropboxLabel.setOnClickListener(this);
        
        updateTabs();
        
        applyPanelWidth();
	}
	
	@Override
	public void select(FileSourceType type) {
		// Only the highlight changes here; unlike CompatController.select, the activity's mode is
		// left as it is.
		highlight(type);
	}
	
	@Override
	public void setSources(List<FileSourceType> sources) {
		this.sources = sources;
		updateTabs();
		// If the current mode is dropped from sources, the activity falls back to browsing.
		if (!sources.contains(activity.getCurrentMode()))
			activity.showBrowseMode();
	}
	
	@Override
	public void syncSelection() {
		// The parent installs the layout and calls refresh before the tab matching the current
		// mode is highlighted.
		super.syncSelection();
		
		// highlight the current source
		highlight(activity.getCurrentMode());
	}
	
	@Override
	protected void bindSpinner() {
		// No spinner is looked up here, so spinner stays null; select and setSources are
		// overridden and do not touch it.
		titleView = (TextView) actionBar.findViewById(R.id.title);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.actionbar_compat_rel_tablet;
	}

	@Override
	protected View getAnchorView() {
		return titleView;
	}
	
	// size the panel to a quarter of the window
	public void applyPanelWidth() {
		// Sets the side panel to 0.25 of the window's width.
		ViewUtils.setWidthFraction(rootView, activity.getWindow(), 0.25f);
	}
	
	@Override
	public void onClick(View view) {
		// The parent handles tool and done buttons; when none of them matches, the steps below
		// handle the tabs.
		super.onClick(view);
		
		FileSourceType type = activity.getCurrentMode();
		if (view == allLabel)
			type = FileSourceType.All;
		else if (view == browseLabel)
			type = FileSourceType.Browse;
		else if (view == driveLabel)
			type = FileSourceType.Drive;
		else if (view == dropboxLabel)
			type = FileSourceType.Dropbox;
		else if (view == favoritesLabel)
			type = FileSourceType.Favorites;
		else if (view == recentLabel)
			type = FileSourceType.Recent;
		
		// type still equals the current mode when a tool was clicked or the clicked tab is already
		// active, so nothing changes then.
		if (type != activity.getCurrentMode()) {
			activity.setMode(type);
			highlight(type);
		}
	}
}
