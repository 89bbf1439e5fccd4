/*
 * Callback that receives the page number chosen in the page-number dialog listeners.
 */
package com.solvalio.viewer.pager;

public interface PageSelectionListener {
	public void onPageSelected(int newPageNo);

}
