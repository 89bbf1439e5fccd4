package com.solvalio.viewer.views.priv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.solvalio.viewer.document.ViewerDocument;

/**
 * Scroll view that shows all pages in continuous view.
 */

public class QScrollViewContinuous extends QScrollView {


	public QScrollViewContinuous(Context context) {
		super(context);
	}

	public QScrollViewContinuous(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Overridden method to return the view at the given location.
	 *
	 * @param x X location
	 * @param y Y location
	 * @return View at specified location, if any.
	 */
	@Override
	protected View findViewAtPoint(float x, float y) {
		// Expects the first child to be a LinearLayout that holds the page views; any other type
		// throws ClassCastException.
		LinearLayout child = (LinearLayout) getChildAt(0);
		View anchor = null;

		Rect rect = new Rect();
		for (int i = 0; i < child.getChildCount(); ++i) {
			// Hit rects are in the layout's coordinates, so x and y must be too; if no page
			// contains the point, the result is null.
			child.getChildAt(i).getHitRect(rect);
			if (rect.contains((int) x, (int) y)){
				anchor = child.getChildAt(i);
				break;
			}
		}

		return anchor;
	}

	@Override
	public void resetState() {
		isScaling = false;
		anchorView = null;
	}

	@Override
	public void setDocument(ViewerDocument doc) {
		super.setDocument(doc);
	}

	/**
	 * Overridden draw method, applies the scale transform while scaling is active.
	 *
	 * @param canvas Canvas to draw on
	 */
	@Override
	public void draw(Canvas canvas) {
		if (isScaling) {
			scaleMatrix.reset();
			// Keeps the focus point fixed on screen. For example, with scale 2, focusX 100, no
			// scroll and clip left 0, dx = -100, so x 100 maps to 2*100 - 100 = 100.
			float dx = -getScrollX() * scale + focusX - scale * focusX + canvas.getClipBounds().left;
			float dy = -getScrollY() * scale + focusY - scale * focusY + canvas.getClipBounds().top;
			scaleMatrix.preTranslate(dx, dy);
			// Pre-concatenation applies the scale before the translation.
			scaleMatrix.preScale((scale), (scale));

			canvas.concat(scaleMatrix);

			super.draw(canvas); //Call parent's draw to render the rest.
		} else {
			super.draw(canvas);
		}
	}

}
