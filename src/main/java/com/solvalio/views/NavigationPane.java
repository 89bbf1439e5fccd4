/*
 * Holds a NavigationTab filling a white pane, with an expand button in the bottom-right corner,
 * and draws a one-pixel divider on the top or right edge. The value of tabPosition picks that edge
 * and is passed on to the tab. A click on the button flips split-screen mode on the activity.
 * toggleExpanded then swaps the button icon, recomputes the tab position and posts a refresh.
 * Every measure pass posts a task that refreshes the tabs, recomputes the divider bounds and
 * redraws. Document events from the controller are forwarded to the tab to refresh its comments.
 */
package com.solvalio.views;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.solvalio.activities.viewer.R;
import com.solvalio.activities.viewer.ViewerActivity;
import com.solvalio.android.pdf.PdfEvent;
import com.solvalio.android.pdf.PdfEventListener;
import com.solvalio.viewer.pager.PdfViewerController;
import com.solvalio.viewer.search.ViewUtils;

public class NavigationPane extends RelativeLayout implements View.OnClickListener, PdfEventListener {

	NavigationTab tab;
	/**
	 * Set once draw has computed the divider bounds; updateTabPosition clears it so the next draw
	 * computes them again.
	 */
	boolean layoutPending;
	private ImageButton expandButton;
	// 1: divider along the right edge, otherwise along the top
	private int tabPosition;
	private Drawable divider;
	private PdfViewerController controller;

	public NavigationPane(PdfViewerController viewer) {
		super(viewer.getHost().getContext());
		layoutPending = false;
		setup(viewer);
	}

	private void setup(PdfViewerController viewer) {
		divider = getResources().getDrawable(R.drawable.navpane_divider);
		controller = viewer;
		// Registering here is what routes the controller's document events into onEvent.
		controller.addDocumentListener(this);
		ViewUtils.dpToPx(1, getContext());
		setBackgroundColor(Color.WHITE);
		
		RelativeLayout.LayoutParams btnparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		btnparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		int btnpad = ViewUtils.dpToPx(2, getContext());
		expandButton = new ImageButton(getContext());
		expandButton.setImageResource(R.drawable.navpaneexpand);
		expandButton.setLayoutParams(btnparams);
		expandButton.setBackgroundDrawable(null);
		expandButton.setOnClickListener(this);
		expandButton.setPadding(btnpad, btnpad, btnpad, btnpad);
		
		// At construction only the orientation counts: landscape gives 1 (right edge), anything
		// else gives 0 (top).
		if(isLandscape()) {
			tabPosition = 1;
		} else {
			tabPosition = 0;
		}
		tab = new NavigationTab(controller, tabPosition);
		
		RelativeLayout.LayoutParams tabparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.MATCH_PARENT);

		tab.setLayoutParams(tabparams);
		addView(tab);
		addView(expandButton);
	}
	
	final void updateDividerBounds() {
		if( tabPosition == 1 ) {
			// A one-pixel strip from x = width-1 to width over the full height; the other branch
			// is a one-pixel strip across the top.
			divider.setBounds(getWidth() - 1, 0 , getWidth(), getHeight());
		} else {
			divider.setBounds(0, 0 , getRight(), 1);
		}
	}
	
	private boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	public void updateTabPosition() {
		
		// Split screen inverts the mapping: landscape plus split gives 0, and portrait plus split
		// gives 1.
		if (isLandscape()) {
			if (((ViewerActivity)controller.getActivity()).isSplitScreen()) {
				tabPosition = 0;
			} else {
				tabPosition = 1;
			}
		} else {
			if (((ViewerActivity)controller.getActivity()).isSplitScreen()) {
				tabPosition = 1;
			} else {
				tabPosition = 0;
			}			
		}
		tab.setTabOrientation(tabPosition);
		layoutPending = false;
	}

	@Override
	public void onEvent(PdfEvent event) {
		tab.refreshComments(event);
	}
	
	public NavigationTab getTab() { 
		return tab;
	}

	public void resetTab() {
		tab.showSearchTab();
	}
	
	public void closeTab() {
		if(tab != null) {
			tab.refreshSearch();
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Bounds are computed on the first draw after a reset, so the divider is placed once the
		// view has a size.
		if(!layoutPending) {
			layoutPending = true;
			updateDividerBounds();	
		}
					
		// Draw the divider
		divider.draw(canvas);
	}
	
	public void toggleExpanded() {
		
		if (((ViewerActivity)controller.getActivity()).isSplitScreen()) {
			expandButton.setImageResource(R.drawable.navpanecollapse);
		} else {
			expandButton.setImageResource(R.drawable.navpaneexpand);
		}
		updateTabPosition();
		// Posted so the tab refresh and divider update run later from the UI message queue, after
		// this call returns.
		this.post(new PaneRefreshTask(this));
	}

	@Override
	public void onClick(View v) {
		// Only flips the activity's split-screen flag; the icon and tab position are updated by
		// toggleExpanded.
		boolean split = !((ViewerActivity)controller.getActivity()).isSplitScreen();
		((ViewerActivity)controller.getActivity()).setSplitScreen(split);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A new layout task is posted on every measure, so repeated measures queue repeated
		// refreshes.
		this.post(new PaneLayoutTask(this));
	}
}
