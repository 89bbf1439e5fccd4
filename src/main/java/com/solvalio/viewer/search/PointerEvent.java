package com.solvalio.viewer.search;

import android.view.MotionEvent;

public class PointerEvent extends SinglePointerEvent {
	/**
	 * Wrap a MotionEvent
	 * 
	 * @param event
	 *            the native motion event to wrap
	 */
	protected PointerEvent(MotionEvent event) {
		super(event);
	}

	/**
	 * Returns 1 instead of throwing when the pointer's position can't be read.
	 */
	@Override
	public float getX(int pointerIndex) {
		float x = 1;
		try {
			x = event.getX(pointerIndex);
		} catch (Exception e) {
			// ignored
		}
		return x;
	}

	@Override
	public float getY(int pointerIndex) {
		float y = 1;
		try {
			y = event.getY(pointerIndex);
		} catch (Exception e) {
			// ignored
		}
		return y;
	}
}
