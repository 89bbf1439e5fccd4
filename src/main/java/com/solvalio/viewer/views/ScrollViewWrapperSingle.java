/*
 * Centres the scroll view at its measured size instead of filling the wrapper. Annotation views
 * are offset by the first child's position and the scroll offset.
 */
package com.solvalio.viewer.views;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.solvalio.viewer.views.annotation.AnnotationView;
import com.solvalio.viewer.views.priv.QScrollView;

public class ScrollViewWrapperSingle extends ScrollViewWrapper {
	
	public ScrollViewWrapperSingle(Context context) {
		super(context);
	}
	
	@Override
	protected void layoutChild(View view) {
		if (view instanceof QScrollView) {
			int w = view.getMeasuredWidth();
			int h = view.getMeasuredHeight();
			// Example: wrapper 1000 wide and scroll view 600 wide give left 500 − 300 = 200; a
			// child wider than the wrapper gets a negative left.
			int left = getMeasuredWidth() / 2 - w / 2;
			int top = getMeasuredHeight() / 2 - h / 2;
			view.layout(left, top, left + w, top + h);
		} else if (view instanceof AnnotationView) {
			RectF bounds = ((AnnotationView)view).getBounds();
			// Child 0 is used as the page origin, so the scroll view must be the first child.
			int top = getChildAt(0).getTop();
			int left = getChildAt(0).getLeft();
			view.layout((int)bounds.left + left - getScrollView().getScrollX(), (int)bounds.top + top - getScrollView().getScrollY(),
					left + (int)bounds.right - getScrollView().getScrollX(), (int)bounds.bottom + top - getScrollView().getScrollY());
		}		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
}
