/*
 * Steps a running fling on each idle callback until the scroller finishes, then rests; a touch or
 * handle press stops it and starts a drag that cannot open settings.
 */
package com.solvalio.textReflow;

class FlingState extends TouchState {

	/**
	 * @param controller
	 */
	FlingState(TextReflowTouchController controller) {
		super(controller);
	}

	@Override
	public void onScrollIdle() {
		if (!controller.scroller.isFinished()) {
			controller.advanceScroll();
		} else {
			controller.resetState();
		}
	}

	@Override
	public void onScrollBy(float y) {
		controller.startAutoScroll(false, y, false);
	}

	@Override
	public void onAutoScrollBy(float y) {
		controller.startAutoScroll(true, y, false);
	}
}
