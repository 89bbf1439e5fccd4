/*
 * Describes one tile to render: its page, its rectangle within the page view at a given scale, and
 * the cache slot that holds its bitmap.
 */
package com.solvalio.viewer.search;

import android.graphics.Rect;

import com.solvalio.android.render.PdfPage;

public class TileRequest {
	private PdfPage page;
	public Rect bounds;
	public float scale;
	private boolean fullPage = false;
	/**
	 * -1 means the tile holds no cache slot, and the value is reset to -1 when the tile is evicted
	 * or released.
	 */
	private int cacheSlot = -1;

	public boolean dirty = false;

	public TileRequest(PdfPage page, Rect bounds, float scale) {
		this.page = page;
		this.bounds = bounds;
		this.scale = scale;
	}

	public TileRequest(PdfPage page, Rect bounds, float scale, boolean fullPage) {
		this(page, bounds, scale);
		this.fullPage = fullPage;
	}

	public synchronized void setCacheSlot(int v) {
		this.cacheSlot = v;
	}

	public synchronized int getCacheSlot() {
		return cacheSlot;
	}

	public boolean isFullPage() {
		return fullPage;
	}

	public PdfPage getPage() {
		return page;
	}

}
