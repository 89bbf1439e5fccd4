/*
 * Holds a page's index, width, height and scale, plus an optional title; the title is the display
 * text and the only field with a setter.
 */
package com.solvalio.android.util;

import com.solvalio.viewer.search.ViewUtils;

public class PageInfo {
	protected String title = "";
	protected int pageIndex, width, height;
	protected float scale;

	public PageInfo(int pageIndex, int width, int height, float scale) {
		this.pageIndex = pageIndex;
		this.width = width;
		this.height = height;
		this.scale = scale;
	}

	public PageInfo(String title, int pageIndex, int width, int height, float scale) {
		this.title = title;
		this.pageIndex = pageIndex;
		this.width = width;
		this.height = height;
		this.scale = scale;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public float getScale() {
		return scale;
	}

	@Override
	public String toString() {
		// A blank title falls back to a one-based label, so index 0 shows as "Page 1".
		return ViewUtils.isBlank((Object) title) ? "Page " + (pageIndex + 1) : title;
	}
}
