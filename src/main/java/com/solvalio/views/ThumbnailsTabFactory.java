package com.solvalio.views;

import android.view.View;
import android.widget.TabHost;

/**
 * Supplies the view of the tab's search view; the tag is ignored.
 */
class ThumbnailsTabFactory implements TabHost.TabContentFactory
{
	final NavigationTab tab;
	ThumbnailsTabFactory(NavigationTab atab) {tab = atab;}

	@Override
	public View createTabContent(String tag) {
		return tab.getSearchView().getView();
	}
}
