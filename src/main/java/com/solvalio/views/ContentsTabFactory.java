/*
 * Supplies the navigation tab's outline view as tab content, ignoring the tag.
 */
package com.solvalio.views;

import android.view.View;
import android.widget.TabHost;

class ContentsTabFactory implements TabHost.TabContentFactory
{
	final NavigationTab tab;
	ContentsTabFactory(NavigationTab atab) {tab = atab;}
	
	@Override
	public View createTabContent(String tag) {
		return tab.getOutlineView();
	}
}
