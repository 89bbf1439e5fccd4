/*
 * Routes each touch, scrollbar and page event to the current TouchState, and the states move it
 * among rest, drag, pinch and fling by calling back startAutoScroll, startPinch, fling and
 * resetState. A Scroller animates flings in steps driven through onScrollIdle, while one Handler
 * posts the delayed scroll-end and idle callbacks that hide the overlay.
 */
package com.solvalio.textReflow;

import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.Scroller;

import com.solvalio.settings.AppSettings;
import com.solvalio.viewer.pager.PageSelectionListener;

public class TextReflowTouchController implements
		PageSelectionListener {
	/**
	 * Current state; the constructor starts it at rest.
	 */
	TouchState state;
	/**
	 * Scroller y already applied to the view; -1 means no step has been taken yet.
	 */
	private int lastY = -1;
	final Runnable scrollEndTask = new ScrollEndRunnable(this);
	private Handler handler = new Handler();
	private int scrollEndDelay = 2000;
	private int idleDelay = 2000;
	final Runnable idleTask = new IdleRunnable(this);
	private final AutoScrollState autoScrollState = new AutoScrollState(this);
	private final DragState dragState = new DragState(this);
	private final PinchState pinchState = new PinchState(this);
	private final FlingState flingState = new FlingState(this);
	private VelocityTracker velocityTracker;
	private TextReflowHost host;
	Scroller scroller;
	protected int maxScrollX;
	protected int maxScrollY;
	protected float scrollScale;
	TextReflowLayout view;

	/**
	 * @param view
	 * @param host
	 */
	public TextReflowTouchController(TextReflowLayout view, TextReflowHost host) {
		this.view = view;
		this.host = host;
		scroller = new Scroller(view.getContext());
		resetState();
	}

	final void startAutoScroll(boolean inverted, float y,
			boolean allowFling) {
		// Switches to dragging: stops any fling and seeds the drag from y so the first move's
		// delta is measured against it.
		state = dragState;
		dragState.inverted = inverted;
		stopScroll();
		dragState.currentY = (int) y;
		dragState.downTime = System.currentTimeMillis();
		dragState.flingAllowed = allowFling;
	}

	/**
	 * Figure out the final Y position.
	 * 
	 * @param units
	 *            Resolution to calculate at.
	 * @return Adjusted value.
	 */
	int computeVelocity(int units) {

		velocityTracker.computeCurrentVelocity(units);
		return (int) velocityTracker.getYVelocity();
	}

	/**
	 * Start continuous scrolling movement.
	 * 
	 * @param vY
	 *            Y velocity in units per second.
	 */
	void fling(int vY) {
		state = flingState;

		final int originX = 0;
		final int originY = view.currentScrollY();

		lastY = -1;
		scroller.fling(originX, originY, 0, vY, originX, maxScrollX, 0,
				maxScrollY);
		view.invalidate();
		// Released so the next gesture starts with a fresh tracker.
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	final float getPointerSpacing(MotionEvent ev) {
		// Uses pointers 0 and 1, so the event must carry two pointers.
		float x = ev.getX(0) - ev.getX(1);
		float y = ev.getY(0) - ev.getY(1);
		return PointF.length(x, y);
	}

	/**
	 * Moves the view by the scroller's progress since the last step.
	 */
	final void advanceScroll() {
		int y = scroller.getStartY();
		// The first step measures from the fling start, later steps from the position reached by
		// the previous step, read before the scroller advances.
		if (lastY == -1) {
			lastY = y;
		} else {
			lastY = scroller.getCurrY();
		}

		scroller.computeScrollOffset();
		// E.g. starting at 100, a first step to 130 scrolls 30 and the next to 150 scrolls 20.
		y = scroller.getCurrY() - lastY;

		// A true result from the view ends the animation early.
		if (view.scrollBy(y)) {
			scroller.abortAnimation();
			lastY = -1;
		}
		view.invalidate();
	}

	private void stopScroll() {
		if (!scroller.isFinished()) {
			// Applies the pending step before stopping so the view lands where the scroller was.
			advanceScroll();
			scroller.forceFinished(true);
			lastY = -1;
		}

	}

	/**
	 * @param ev
	 */
	final void startPinch(MotionEvent ev) {
		state = pinchState;
		checkLoadState();
		float dist = getPointerSpacing(ev);
		// Midpoint of the two fingers, e.g. 100 and 300 give 200, passed on as the pinch centre.
		int y = (int) ((ev.getY(0) + ev.getY(1)) / 2.0F);
		pinchState.initialSpacing = dist;
		pinchState.pinchCenter = y;
	}

	private void checkLoadState() {
		view.showOverlay();
	}

	final void resetState() {
		state = autoScrollState;
		synchronized (this) {
			if (!AppSettings.navOverlayLocked) {
				// Repeated resets push the hide back to a full two seconds after the last one.
				scheduleScrollEnd();
			}
		}
	}

	private void scheduleScrollEnd() {
		// Removing first keeps at most one scroll-end callback pending.
		handler.removeCallbacks(scrollEndTask);
		handler.postDelayed(scrollEndTask, scrollEndDelay);
	}

	final void scheduleIdle() {
		handler.removeCallbacks(idleTask);
		handler.postDelayed(idleTask, idleDelay);
	}

	final void requestViewRedraw() {
		view.showHandle();
	}

	public void onTouchUp() {
		state.onTouchUp();
	}

	/**
	 * @param event
	 */
	public void onMove(MotionEvent event) {
		state.onMove(event);
	}
	
	/**
	 * @param position
	 */
	public void scrollBy(float position) {
		state.onScrollBy(position);
	}

	/** 
	 * {@inheritDoc}
	 * @see com.solvalio.viewer.pager.PageSelectionListener#onPageSelected(int)
	 */
	@Override
	public void onPageSelected(int index) {
		view.onPageSelected(index);
		requestViewRedraw();
		// Restarts the hide timer after the jump.
		resetState();
	}
	
	public void registerListener() {
		host.getModel().showPageNumberInput(this);
	}

	/**
	 * @param position
	 */
	public void autoScrollBy(float position) {
		state.onAutoScrollBy(position);
	}

	/**
	 * @param event
	 */
	public void onPointerDown(MotionEvent event) {
		state.onPointerDown(event);
	}

	public void onTouchEnd() {
		state.onTouchEnd();
	}

	/**
	 * @param y
	 */
	public void onDragBy(float y) {
		state.onDragBy(y);
	}

	/**
	 * @param ev
	 */
	void addVelocitySample(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	void onScrollIdle() {
		state.onScrollIdle();
	}

	/**
	 * @param ev
	 */
	public void onPointerUp(MotionEvent ev) {
		state.onPointerUp(ev);
	}

}
