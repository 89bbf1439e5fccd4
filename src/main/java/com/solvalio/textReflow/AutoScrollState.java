/*
 * Resting touch state: a touch-down or a scrollbar handle press switches the controller into
 * dragging, and the delayed scroll-end callback hides the handle and overlay unless settings lock
 * the overlay.
 */
package com.solvalio.textReflow;

import com.solvalio.settings.AppSettings;

class AutoScrollState extends TouchState {

	/**
	 * @param controller
	 */
	AutoScrollState(TextReflowTouchController controller) {
		super(controller);
	}

	@Override
	public void onScrollBy(float y) {
		controller.startAutoScroll(false, y, true);
	}

	@Override
	public void onTouchEnd() {
		synchronized (controller) {
			if (!AppSettings.navOverlayLocked) {
				controller.view.hideHandle();
				controller.view.hideOverlay();
			}
		}

	}

	@Override
	public void onAutoScrollBy(float y) {
		controller.startAutoScroll(true, y, false);
	}
}
