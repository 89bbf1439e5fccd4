/*
 * Draws a scroll handle along the right edge whose length and position come from setHandleFraction
 * and setScrollOffset, and reports presses, drags and releases on the handle to a listener in the
 * scrollbar's own coordinates. setHandleFraction must precede setScrollOffset, since the offset
 * uses the handle size, and both need a laid-out height.
 */
package com.solvalio.textReflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.solvalio.activities.viewer.R;
import com.solvalio.viewer.search.ViewUtils;

/**
 * 
 * TextReflowScrollbar
 *
 */
public class TextReflowScrollbar extends FrameLayout implements View.OnTouchListener {
	private ReflowListener listener;
	
	/**
	 * Handle length in pixels; 0, or at least the full height, hides the handle.
	 */
	private float scrollHandleSize;
	
	/**
	 * Top of the handle in pixels from the scrollbar's top.
	 */
	private int handleOffset;
	
	private View handleView;

	/**
	 * @param context
	 * @param attrs
	 */
	public TextReflowScrollbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 
	 * {@inheritDoc}
	 * @see android.view.View#onFinishInflate()
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getHandle().setOnTouchListener(this);
	}
	
	/**
	 * @return
	 */
	View getHandle() {
		if(handleView == null) {
			handleView = findViewById(R.id.reflowOverlayScroll);			
		}
			
		return handleView;
	}
	
	/**
	 * @param fraction
	 */
	void setHandleFraction(float fraction) {
		float h = fraction;
		if (getHeight() > 0) {
			// The handle never shrinks below its measured height: at height 1000, fraction 0.02
			// with a 48 px handle gives 48 px, not 20.
			h = Math.max(h, (float) (getHandle().getMeasuredHeight())
					/ getHeight());
		}
		// Before layout the height is 0, so the size becomes 0 and the handle stays hidden.
		scrollHandleSize = h * getHeight();
	}

	/** 
	 * {@inheritDoc}
	 * @see android.view.View#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Expects the handle to be the first child.
		View handle = getChildAt(0);
		int h = getHeight();
		if (scrollHandleSize < h && scrollHandleSize > 0) {
			int margin = ViewUtils.dpToPx(1, getContext());
			int rightSide = getWidth();
			View scrollHandle = getChildAt(0);
			scrollHandle.layout(rightSide - scrollHandle.getMeasuredWidth() - margin, handleOffset,
					rightSide - margin, (int) (scrollHandleSize + handleOffset));
		} else {
			// Zero bounds hide the handle when it would fill the bar or has no size.
			handle.layout(0, 0, 0, 0);
		}
	}

	/**
	 * @param view
	 * @param evt
	 */
	void onHandlePressed(View view, MotionEvent evt) {
		view.setBackgroundResource(R.drawable.scrollhandle_pressed);
		view.invalidate();
		// Adds the handle's top to turn the touch y into scrollbar coordinates.
		listener.onFontSizeChanged(evt.getY() + handleView.getTop());
	}

	/** 
	 * {@inheritDoc}
	 * @see android.view.FrameLayout#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * @param listener
	 */
	void setListener(ReflowListener listener) {
		this.listener = listener;
	}
	
	/**
	 * @param offset
	 */
	public void setScrollOffset(float offset) {
		// Free travel is the height minus the handle, e.g. (1000 - 48) * 0.5 puts the handle top
		// at 476.
		handleOffset = (int) ((getHeight() - scrollHandleSize) * offset);
		requestLayout();
	}

	/** 
	 * {@inheritDoc}
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    switch (event.getAction()) {
	    case MotionEvent.ACTION_DOWN:
	    	onHandlePressed(v, event);
	        break;
	    case MotionEvent.ACTION_UP:
	    case MotionEvent.ACTION_CANCEL:
	    	onHandleReleased(v);
	        break;
	    case MotionEvent.ACTION_MOVE:
	        onHandleMoved(v, event);
	        break;
	    }
	    // Returning true for every action keeps the handle receiving the rest of the gesture.
	    return true;
	}

	/**
	 * @param view
	 */
	private void onHandleReleased(View view) {
		view.setBackgroundResource(R.drawable.scrollhandle_unpressed);
		view.invalidate();
		listener.onReset();
	}

	/**
	 * @param view 
	 * @param event 
	 * 
	 */
	private void onHandleMoved(View view, MotionEvent event) {
		if (listener != null) {
			float targetY = event.getY() + handleView.getTop();
			listener.onScaleChanged(targetY);
		}
	}

}
