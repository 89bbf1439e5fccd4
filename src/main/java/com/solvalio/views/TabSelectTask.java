/*
 * When run, selects the first tab (index 0) of the navigation tab.
 */
package com.solvalio.views;

class TabSelectTask implements Runnable
{
	final NavigationTab tab;
	TabSelectTask(NavigationTab atab) {tab = atab;}
			public void run() {
				tab.selectTab(0);
		    }
}
