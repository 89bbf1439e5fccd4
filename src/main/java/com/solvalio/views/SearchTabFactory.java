/*
 * Supplies the view of the navigation tab's search component as tab content, ignoring the tag.
 */
package com.solvalio.views;

import android.view.View;
import android.widget.TabHost;

class SearchTabFactory implements TabHost.TabContentFactory
{
	final NavigationTab tab;
	SearchTabFactory(NavigationTab atab) {tab = atab;}

	@Override
	public View createTabContent(String tag) {
		return tab.getSearchView().getView();
	}
}
