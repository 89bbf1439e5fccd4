/*
 * Scrolls the view by each move's delta while a finger or the scrollbar handle drags, then on
 * release treats a short motionless touch as a tap or flings with the measured velocity. The
 * controller's startAutoScroll seeds currentY, downTime, inverted and flingAllowed before any move
 * arrives.
 */
package com.solvalio.textReflow;

import android.view.MotionEvent;

class DragState extends TouchState {
	boolean moving = false;

	boolean flingAllowed = true;

	long downTime;

	int previousY;

	int currentY;

	boolean inverted = false;

	private final int minFlingVelocity = 50;

	private final int minFlingDistance = 50;

	private final long tapTimeout = 500;

	/**
	 * @param controller
	 */
	DragState(TextReflowTouchController controller) {
		super(controller);
	}

	@Override
	public void onMove(MotionEvent event) {

		onDragBy(event.getY());
	}

	@Override
	public void onPointerDown(MotionEvent event) {
		controller.startPinch(event);
	}

	@Override
	public void onTouchUp() {
		if (!moving) {
			if (flingAllowed) {
				// A release without movement within 500 ms opens the viewer settings; either way
				// an unmoved release returns to rest.
				if (System.currentTimeMillis() - downTime < tapTimeout) {
					synchronized (controller) {
						controller.view.openViewerSettings();
					}
				}
				controller.resetState();
				return;
			}
		}

		if (inverted) {
			int prescaledVelocity = (int) (1000 * controller.scrollScale);
			int finalVelocityX = controller.computeVelocity(prescaledVelocity);
			if (Math.abs(finalVelocityX) > minFlingVelocity) {
				controller.fling(finalVelocityX);
			} else {
				controller.resetState();
			}
		} else {
			// Negative units flip the tracker's sign so the fling runs opposite to the finger, as
			// finger drags do.
			final int scaledVelocity = -1000;
			int finalVelocityY = controller.computeVelocity(scaledVelocity);
			if (Math.abs(finalVelocityY) > minFlingVelocity) {
				controller.fling(finalVelocityY);
			} else {
				controller.resetState();

			}
		}

		moving = false;
	}

	@Override
	public void onDragBy(float y) {
		previousY = currentY;
		currentY = (int) (y);
		int dragInterval;
		if (inverted) {
			// Handle drags follow the pointer and are scaled, e.g. a 10 px move at scrollScale 3
			// scrolls 30 px; finger drags oppose it, e.g. y going from 300 to 280 scrolls 20 px.
			dragInterval = (int) ((currentY - previousY) * controller.scrollScale);
		} else {
			dragInterval = (previousY - currentY);
		}
		controller.view.scrollBy(dragInterval);
		if (!moving) {
			controller.requestViewRedraw();
		}
		moving = true;
	}
}
