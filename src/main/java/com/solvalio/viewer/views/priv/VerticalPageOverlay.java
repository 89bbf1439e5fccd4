package com.solvalio.viewer.views.priv;

import android.content.Context;

/**
 * The gap below a page in the vertical layout: as wide as the page.
 */
public class VerticalPageOverlay extends PageOverlay {
	private final float pageWidth;

	public VerticalPageOverlay(Context context, float zoom, float pageWidth, int bgColor) {
		super(context, zoom, bgColor);
		this.pageWidth = pageWidth;
	}

	@Override
	protected float getPageExtent() {
		return pageWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getLengthPixels(), getGapPixels());
	}
}
