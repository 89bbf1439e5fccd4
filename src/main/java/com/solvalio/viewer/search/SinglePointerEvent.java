/*
 * Wraps a MotionEvent so callers can read pointer coordinates whether or not multiple pointers are
 * supported. wrap prefers the PointerEvent subclass and falls back to this single-pointer form
 * when loading that subclass fails with VerifyError.
 */
package com.solvalio.viewer.search;

import android.view.MotionEvent;

public class SinglePointerEvent {
	protected MotionEvent event;

	protected SinglePointerEvent(MotionEvent event) {
		this.event = event;
	}

	public static SinglePointerEvent wrap(MotionEvent event) {
		SinglePointerEvent ev2;
		try {
			ev2 = new PointerEvent(event);
		} catch (VerifyError ex) {
			ev2 = new SinglePointerEvent(event);
		}

		return ev2;
	}

	private void checkPointerIndex(int pointerIndex) {
		// Only pointer 0 exists in this form, and any higher index throws.
		if (pointerIndex > 0)
			throw new IllegalArgumentException("Invalid pointer index for Donut/Cupcake");
	}

	public float getX() {
		return event.getX();
	}

	public float getX(int pointerIndex) {
		checkPointerIndex(pointerIndex);
		return getX();
	}

	public float getY() {
		return event.getY();
	}

	public float getY(int pointerIndex) {
		checkPointerIndex(pointerIndex);
		return getY();
	}
}
