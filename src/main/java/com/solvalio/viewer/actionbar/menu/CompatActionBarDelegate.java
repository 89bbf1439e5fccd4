/*
 * Draws a title bar for pre-Honeycomb devices from image buttons and a title TextView inside a
 * custom window title layout. onCreate requests the custom title feature, and onPostCreate
 * installs the layout, adds the home button and title, and then runs the activity's own menu
 * creation on a throwaway CompatMenu. Because that inflation goes through CompatMenuInflater,
 * addedItemIds is filled before the loop that turns those items into buttons. Later mode changes
 * show or hide the stored buttons, and clicks are dispatched through OverflowClickListener.
 */
package com.solvalio.viewer.actionbar.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvalio.activities.viewer.R;
import com.solvalio.activities.viewer.ViewerActivity;
import com.solvalio.viewer.actionbar.ActionBarDelegate;
import com.solvalio.viewer.actionbar.DocumentMode;

import java.util.HashSet;
import java.util.Set;

public class CompatActionBarDelegate extends ActionBarDelegate {
	/**
	 * Filled by CompatMenuInflater with the file, view options and nav pane ids seen during
	 * inflation, and read in onPostCreate to decide which items get buttons.
	 */
	protected Set<Integer> addedItemIds = new HashSet<Integer>();

	protected ImageButton homeButton, fileButton,
			viewOptionsButton, navPaneButton;
	
	protected TextView titleView;
	
	public CompatActionBarDelegate(Activity activity) {
		super(activity);
	}
	
	@Override
	public MenuInflater wrapMenuInflater(MenuInflater original) {
		return new CompatMenuInflater(this, activity, original);
	}
	
	/**
	 * Builds one button per item and appends it to the title bar container, so buttons appear in
	 * the order they are created; returns null if the container is not yet in the layout.
	 */
	protected View createMenuButton(MenuItem item) {
		int id = item.getItemId();
		
		ViewGroup parent = getActionBarContainer();
		if (parent == null)
			return null;
		
		// The home item gets its own style attribute and width dimension, and every other item
		// gets the shared ones.
		ImageButton i = new ImageButton(activity, null, id == android.R.id.home ? R.attr.actionbarCompatItemHomeStyle : R.attr.actionbarCompatItemStyle);
		i.setLayoutParams(new ViewGroup.LayoutParams((int) activity.getResources().getDimension(id == android.R.id.home ? R.dimen.actionbar_compat_button_home_width : R.dimen.actionbar_compat_button_width), ViewGroup.LayoutParams.MATCH_PARENT));
		i.setScaleType(ImageView.ScaleType.CENTER);
		i.setContentDescription(item.getTitle());
		i.setId(id);
		i.setOnClickListener(new MenuItemClickListener(this, item));
		if (id == R.id.optionsmenufile)
			i.setImageResource(R.drawable.actionbarfile);
		else if (id == R.id.optionsmenuviewoptions)
			i.setImageResource(R.drawable.actionbarview);
		else
			i.setImageDrawable(item.getIcon());
		
		parent.addView(i);

		// References are kept so updateVisibility can toggle them later; view options and nav pane
		// start hidden until a mode change shows them.
		if (item.getItemId() == R.id.optionsmenufile)
			fileButton = i;
		else if (item.getItemId() == R.id.optionsmenuviewoptions) {
			viewOptionsButton = i;
			viewOptionsButton.setVisibility(View.GONE);
		} else if (item.getItemId() == R.id.optionsmenunavpaneactionbar) {
			navPaneButton = i;
			navPaneButton.setVisibility(View.GONE);
		} else if (item.getItemId() == android.R.id.home) {
			homeButton = i;
			homeButton.setClickable(false);
		}
		
		// setOnClickListener makes a view clickable again, so the home button is set non-clickable
		// once more after its listener is attached.
		i.setOnClickListener(new OverflowClickListener(this, item));
		if (id == android.R.id.home)
			i.setClickable(false);
						
		return i;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, which is why this runs
		// in onCreate rather than onPostCreate.
		activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}
	
	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		TextView v = (TextView) activity.findViewById(R.id.actionbar_compat_title);
		if (v != null)
			v.setText(title);
	}
	
	protected boolean isActionBarItem(int id) {
		return id == R.id.optionsmenufile || id == R.id.optionsmenuviewoptions	|| id == R.id.optionsmenunavpaneactionbar;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar_compat);
				
		setupTitleBar();
		
		// Example: inflating the options menu through the activity records, say, the file id, so
		// the loop creates one file button and skips items whose ids were not recorded.
		CompatMenu m = new CompatMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		activity.onPrepareOptionsMenu(m);
		
		for (int i = 0; i < m.size(); ++i) {
			MenuItem item = m.getItem(i);
			
			if (addedItemIds.contains(item.getItemId()))
				createMenuButton(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		updateMenuItems(menu);
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void updateHomeIcon() {
		if (homeButton != null)
			homeButton.setImageResource(R.drawable.iconsmall);
	}
	
	@Override
	protected void updateVisibility() {
		// REFLOW hides only the file and nav pane buttons; every other mode, NODOCUMENT included,
		// shows all buttons and syncs the nav pane selection.
		if (mode == DocumentMode.REFLOW) {
			fileButton.setVisibility(View.GONE);
			navPaneButton.setVisibility(View.GONE);
		} else {			
			homeButton.setVisibility(View.VISIBLE);			
			titleView.setVisibility(View.VISIBLE);			
			fileButton.setVisibility(View.VISIBLE);
			viewOptionsButton.setVisibility(View.VISIBLE);
			navPaneButton.setVisibility(View.VISIBLE);
			navPaneButton.setSelected(((ViewerActivity) activity)
					.isNavPaneVisible());
		}
	}
	
	
	/**
	 * In REFLOW the file item is shown and search is hidden; in DEFAULT the file item is hidden
	 * and search is shown; in NODOCUMENT both are hidden.
	 */
	protected void updateMenuItems(Menu menu) {
		menu.findItem(R.id.optionsmenufile).setVisible(mode == DocumentMode.REFLOW);
		menu.findItem(R.id.optionsmenuviewoptions).setVisible(false);
		boolean opened = (mode != DocumentMode.NODOCUMENT && mode != DocumentMode.REFLOW);
		menu.findItem(R.id.optionsmenusearchsub).setVisible(opened);
	}
	
	@Override
	public void onViewerChanged() {
		// Selection is synced only while the nav pane button exists and is shown.
		if (navPaneButton != null && navPaneButton.getVisibility() == View.VISIBLE)
			navPaneButton
					.setSelected(((ViewerActivity) activity).isNavPaneVisible());
	}
	
	/**
	 * The home button is added first and the title second, with weight 1 and zero width, so the
	 * title fills the space between it and the buttons added afterwards.
	 */
	protected void setupTitleBar() {
		ViewGroup parent = getActionBarContainer();
		if (parent == null)
			return;
		
		MenuItem home = MenuItemImpl.createItem(activity, android.R.id.home);
		home.setIcon(R.drawable.iconsmall);
		
		createMenuButton(home);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.weight = 1.0f;
		
		titleView = new TextView(activity, null, R.attr.actionbarCompatTitleStyle);
		titleView.setId(R.id.actionbar_compat_title);
		titleView.setLayoutParams(layoutParams);
		titleView.setText(activity.getTitle());
		
		parent.addView(titleView);
	}
	
	protected ViewGroup getActionBarContainer() {
		return (ViewGroup) activity.findViewById(R.id.actionbar_compat);
	}
}
