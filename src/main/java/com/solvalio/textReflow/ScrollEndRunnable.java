/*
 * Posted after each resetState; fires the current state's touch-end handling, which at rest hides
 * the handle and overlay.
 */
package com.solvalio.textReflow;

class ScrollEndRunnable implements Runnable {
	final TextReflowTouchController host;

	/**
	 * @param host
	 */
	ScrollEndRunnable(TextReflowTouchController host) {
		this.host = host;
	}

	@Override
	public void run() {
		host.onTouchEnd();
	}
}
