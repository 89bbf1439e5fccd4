/*
 * Base for the viewer's page layouts. It holds the controller, the view mode and a page adapter
 * that subclasses create, and getCurrentPage delegates to that adapter, so an adapter must be set
 * first.
 */
package com.solvalio.viewer.pager;

import android.graphics.Color;

import com.solvalio.viewer.ViewMode;

public abstract class PageLayoutBase {

	/**
	 * Subclasses use the dark shade when the controller is interactive and the light shade
	 * otherwise.
	 */
	public static int LIGHT_BACKGROUND = Color.rgb(238, 238, 238);

	public static int DARK_BACKGROUND = Color.rgb(50, 50, 50);

	PageLayout pageAdapter;

	/**
	 * The viewer controller that hosts this layout.
	 */
	PdfViewerController host;

	ViewMode viewMode;

	public PageLayoutBase(PdfViewerController host, ViewMode viewMode) {
		this.host = host;
		this.viewMode = viewMode;
	}
	
	public abstract void applyBackgroundColor();

	public ViewMode getViewMode() {
		return viewMode;
	}
	
	public int getCurrentPage() {
		return pageAdapter.getCurrentPage();
	}
	
	public PageLayout getPageAdapter() {
		return pageAdapter;
	}
}
