package com.solvalio.viewer.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.solvalio.viewer.views.annotation.AnnotationView;

import java.util.Vector;

/**
 * View pager that decides from the viewer's annotation state whether
 * it may intercept touch events.
 *
 */
class InterceptingViewPager extends ViewPager {
	/**
	 * The pager layout that this view pager belongs to.
	 */
	final PagerLayoutView owner;

	public InterceptingViewPager(PagerLayoutView owner, Context context) {
		super(context);
		this.owner = owner;
	}

	/**
	 * Returns true only when the base pager claims the gesture. With no document the pager is
	 * never blocked. Otherwise it stays blocked when the touch falls inside the first annotation
	 * view, when a move occurs while annotation views exist, or while a pinch zooms the pages.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		// The pager only sees the event when it is not blocked.
		boolean outcome = false;
		boolean blockPager = true;
		if (this.owner.host.getDocument() != null) {

			// Check if the touch is within the first annotation view
			// or if the touch is notifying a move action.
			Vector<AnnotationView> avs  = this.owner.host.host.getPageViews();

			boolean contains = false;
			if (avs.size() > 0) {
				AnnotationView av = avs.get(0);
				if (av.getBounds().contains((int) event.getX(), (int) event.getY())) {
					contains = true;
				} else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
					contains = true;
				}
			}

			if (this.owner.host.isZoomed()) {
				contains = true;
			}

			// While an annotation is active, the pager is always blocked.
			if (this.owner.host.getActiveAnnotation() == null) {
				blockPager = contains;
			}
		} else {
			blockPager = false;
		}

		if (!blockPager) {
			// An exception from the base class is swallowed, and the event is reported as not
			// intercepted.
			try {
				outcome = super.onInterceptTouchEvent(event);
			} catch (Exception e) {}
		}

		return outcome;
	}

}
