/*
 * Supplies the navigation tab's bookmark view as tab content, ignoring the tag.
 */
package com.solvalio.views;

import android.view.View;
import android.widget.TabHost;

class BookmarksTabFactory implements TabHost.TabContentFactory
{
	final NavigationTab tab;
	BookmarksTabFactory(NavigationTab atab) { tab = atab; }

	public View createTabContent(String tag) {
		return tab.getBookmarkView();
	}
}
