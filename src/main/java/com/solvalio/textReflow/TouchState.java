/*
 * Base for the touch states: each event does nothing unless a subclass overrides it, so the
 * controller can forward any event in any state.
 */
package com.solvalio.textReflow;

import android.view.MotionEvent;

abstract class TouchState {
	final TextReflowTouchController controller;

	/**
	 * @param controller
	 */
	TouchState(TextReflowTouchController controller) {
		this.controller = controller;
	}

	public void onScrollIdle() {
	}

	public void onScrollBy(float y) {
	}

	public void onMove(MotionEvent event) {
	}

	public void onTouchEnd() {
	}

	public void onAutoScrollBy(float y) {
	}

	public void onPointerDown(MotionEvent event) {
	}

	public void onTouchUp() {
	}

	public void onPointerUp(MotionEvent event) {
	}

	public void onDragBy(float y) {
	}

	public void onIdleTimeout() {
		// The default idle timeout hides the overlay; the pinch state overrides it to keep the
		// overlay shown.
		this.controller.view.hideOverlay();
	}
}
