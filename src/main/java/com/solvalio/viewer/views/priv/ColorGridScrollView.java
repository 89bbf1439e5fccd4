/*
 * Two-dimensional scroll view with fading edges on all four sides. Each edge's strength is the
 * distance the first child extends past that edge, divided by the fading-edge length and capped at
 * 1. With no child every strength is 0.
 */
package com.solvalio.viewer.views.priv;

import android.content.Context;
import android.util.AttributeSet;

public class ColorGridScrollView extends TwoDScrollView {

	public ColorGridScrollView(Context context) {
		super(context);
		setVerticalFadingEdgeEnabled(true);
		setHorizontalFadingEdgeEnabled(true);
	}

	public ColorGridScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalFadingEdgeEnabled(true);
		setHorizontalFadingEdgeEnabled(true);
	}

	@Override
	protected float getBottomFadingEdgeStrength() {
		float fadingStrength = 0f;
		if (getChildCount() == 0) {
			fadingStrength = 0;
		} else {
			int fadeHeight = getVerticalFadingEdgeLength();
			int verticalFullPadding = getHeight() - getPaddingBottom();
			int bottomEdge = getChildAt(0).getBottom();
			int verticalScroll = getScrollY();
			// Content hidden below the visible area: child bottom 500, scroll 200 and height minus
			// bottom padding 280 give 20, so a fade length of 40 yields 0.5.
			int bottomFadeDistance = bottomEdge - verticalScroll - verticalFullPadding;
			if (bottomFadeDistance < fadeHeight) {
				fadingStrength = (float)bottomFadeDistance / (float)fadeHeight;
			} else {
				fadingStrength = 1.0f;
			}
		}
		return fadingStrength;
	}

	@Override
	protected float getLeftFadingEdgeStrength() {
		float fadingStrength = 0f;
		if (getChildCount() == 0) {
			fadingStrength = 0;
		} else {
			int fadeWidth = getHorizontalFadingEdgeLength();
			int leftEdge = getScrollX();
			// Strength follows how far the content is scrolled right: scrollX 10 with fade width
			// 20 gives 0.5, and it is 0 at the start.
			if (leftEdge < fadeWidth) {
				fadingStrength = (float)getScrollX() / (float)fadeWidth;
			} else {
				fadingStrength = 1.0f;
			}
		}
		return fadingStrength;
	}

	@Override
	protected float getRightFadingEdgeStrength() {
		float fadingStrength = 0f;
		if (getChildCount() == 0) {
			fadingStrength = 0;
		} else {
			int fadeWidth = getHorizontalFadingEdgeLength();
			int horizontalFullPadding = getWidth() - getPaddingRight();
			int rightEdge = getChildAt(0).getRight();
			int horizontalScroll = getScrollX();
			// Mirrors the bottom edge horizontally, using the child's right and the right padding.
			int rightFadeDistance = rightEdge - horizontalScroll - horizontalFullPadding;
			if (rightFadeDistance < fadeWidth) {
				fadingStrength = (float)rightFadeDistance / (float)fadeWidth;
			} else {
				fadingStrength = 1.0f;
			}
		}
		return fadingStrength;
	}

	@Override
	protected float getTopFadingEdgeStrength() {
		float fadingStrength = 0f;
		if (getChildCount() == 0) {
			fadingStrength = 0;
		} else {
			int fadeHeight = getVerticalFadingEdgeLength();
			int verticalScroll = getScrollY();
			// Strength is scrollY over the fade length, reaching 0 at the top.
			if (verticalScroll < fadeHeight) {
				fadingStrength = (float)getScrollY() / (float)fadeHeight;
			} else {
				fadingStrength = 1.0f;
			}
		}
		return fadingStrength;
	}

}
