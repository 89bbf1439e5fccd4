package com.solvalio.viewer.views.priv;

import android.content.Context;

/**
 * The gap right of a page in the horizontal layout: as tall as the page.
 */
public class HorizontalPageOverlay extends PageOverlay {
	private final float pageHeight;

	public HorizontalPageOverlay(Context context, float zoom, float pageHeight, int bgColor) {
		super(context, zoom, bgColor);
		this.pageHeight = pageHeight;
	}

	@Override
	protected float getPageExtent() {
		return pageHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getGapPixels(), getLengthPixels());
	}
}
