/*
 * Callback given a page view and its canvas, to paint extra content for that page.
 */
package com.solvalio.viewer.views;

import android.graphics.Canvas;

public interface PageDrawListener {
	void drawPage(PageView pageView, Canvas canvas);
}
