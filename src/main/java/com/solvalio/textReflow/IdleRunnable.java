/*
 * Posted by scheduleIdle; runs the idle timeout of whichever state is current when it fires, not
 * when it was posted.
 */
package com.solvalio.textReflow;

class IdleRunnable implements Runnable {
	final TextReflowTouchController host;

	/**
	 * @param host
	 */
	IdleRunnable(TextReflowTouchController host) {
		this.host = host;
	}

	@Override
	public void run() {
		host.state.onIdleTimeout();
	}
}
