package com.solvalio.viewer.views.priv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.solvalio.viewer.views.PageView;

import java.util.Vector;

/**
 * Scroll view that shows a single page at a time.
 */

public class QScrollViewSingle extends QScrollView {

    /**
     * pageIndex must be a valid index into pages before any touch, or findViewAtPoint throws.
     */
    public Vector<PageView> pages;
    public int pageIndex;

    public QScrollViewSingle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overridden method to return the view at the given location.
     *
     * @param x X location
     * @param y Y location
     * @return The current page, regardless of location.
     */
    @Override
    protected View findViewAtPoint(float x, float y) {
        //Always the current page
        return pages.get(pageIndex);
    }

    /**
     * Does nothing in single page view.
     *
     * @param x The x-coordinate
     * @param y The y-coordinate
     */
    @Override
    public void onPointSelected(float x, float y) {

    }

}
