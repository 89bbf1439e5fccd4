package com.solvalio.viewer.views.priv;

import android.content.Context;
import android.view.View;

/**
 * The gap strip after a page in a continuous layout, painted in the layout's background colour
 * and sized from the page and the zoom.
 */
public abstract class PageOverlay extends View {
	/** Gap between two pages, in page units. */
	public static final float GAP = 10;

	protected float zoom;

	public PageOverlay(Context context, float zoom, int bgColor) {
		super(context);
		this.zoom = zoom;
		setBackgroundColor(bgColor);
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
		requestLayout();
	}

	/** The page's extent along the strip (width or height), in page units. */
	protected abstract float getPageExtent();

	protected int getGapPixels() {
		return Math.max(1, Math.round(GAP * zoom));
	}

	protected int getLengthPixels() {
		return Math.max(1, Math.round(getPageExtent() * zoom));
	}
}
