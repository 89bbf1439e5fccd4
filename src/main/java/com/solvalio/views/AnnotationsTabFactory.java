/*
 * Supplies the navigation tab's comments view as tab content, whatever tag is requested.
 */
package com.solvalio.views;

import android.view.View;
import android.widget.TabHost;

class AnnotationsTabFactory implements TabHost.TabContentFactory
{
	final NavigationTab tab;
	AnnotationsTabFactory(NavigationTab atab) {tab = atab;}

	@Override
	public View createTabContent(String tag) {
		return tab.getCommentsView();
	}
}
