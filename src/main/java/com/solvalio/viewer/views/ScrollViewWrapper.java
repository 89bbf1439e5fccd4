/*
 * Lays out children by hand. The scrolling child fills the wrapper, and each annotation view is
 * placed at its bounds minus the scroll offset plus its page view's top, so it moves with the page
 * as the content scrolls.
 */
package com.solvalio.viewer.views;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.solvalio.viewer.views.annotation.AnnotationView;
import com.solvalio.viewer.views.priv.QScrollView;

public class ScrollViewWrapper extends FrameLayout {
	private QScrollView scrollView;

	public ScrollViewWrapper(Context context) {
		super(context);
	}
	public ScrollViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Caches the first QScrollView child it finds; while none exists it stays null and the search
	 * repeats on the next call.
	 */
	protected QScrollView getScrollView() {
		if (scrollView == null) {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof QScrollView) {
					scrollView = (QScrollView)getChildAt(i);
					break;
				}
			}
		}
		return scrollView;
	}
	
	protected void layoutChild(View view) {
		if (view instanceof QScrollView) {
			view.layout(0, 0, getWidth(), getHeight());
		} else if (view instanceof AnnotationView) {
			RectF bounds = ((AnnotationView)view).getBounds();
			int top = ((AnnotationView)view).getPageView().getTop();
			// Example: bounds left 100, top 40, scroll (0, 300) and page top 1200 give left 100
			// and top 40 − 300 + 1200 = 940.
			view.layout((int)bounds.left - getScrollView().getScrollX(), (int)bounds.top - getScrollView().getScrollY() + top,
					(int)bounds.right - getScrollView().getScrollX(), (int)bounds.bottom - getScrollView().getScrollY() + top);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children that are neither kind are not laid out.
		for (int i = 0; i < getChildCount(); i++) {
			layoutChild(getChildAt(i));
		}
	}
}
