/*
 * Resizes text while two fingers pinch and commits the font size when a finger lifts.
 */
package com.solvalio.textReflow;

import android.view.MotionEvent;

class PinchState extends TouchState {
	float initialSpacing;
	int pinchCenter;

	/**
	 * @param controller
	 */
	PinchState(TextReflowTouchController controller) {
		super(controller);
	}

	@Override
	public void onMove(MotionEvent event) {
		float spacing = controller.getPointerSpacing(event);
		float scale = 10f;
		// Scale is current spacing over starting spacing, e.g. 200 px growing to 300 px gives 1.5;
		// spacing of 10 px or less is ignored.
		if (spacing > scale) {
			controller.view.applyPinchScale(spacing / initialSpacing,
					pinchCenter);
		}
	}

	@Override
	public void onTouchUp() {
		controller.view.applyFontSize(pinchCenter);
		controller.resetState();
	}

	@Override
	public void onPointerUp(MotionEvent event) {
		controller.view.applyFontSize(pinchCenter);
		// The remaining finger keeps dragging from this event's y.
		controller.startAutoScroll(false, event.getY(), false);
		controller.scheduleIdle();
	}

	@Override
	public void onIdleTimeout() {
		// do nothing
	}
}
