/*
 * Interface for objects that supply a NavigationHider through getView.
 */
package com.solvalio.viewer.pager;

public interface ViewSupplier {
	public NavigationHider getView();
}
