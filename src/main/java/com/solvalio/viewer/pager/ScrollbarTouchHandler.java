/*
 * Adds a zoom percentage overlay and a draggable scrollbar handle on top of the base touch
 * handling. Pinch and double-tap zoom steps show the percentage and restart a one-second timer,
 * whose ZoomHideTask hides the overlay again on the UI thread. A down on the scroll overlay
 * records the start height, pauses the scroll view's hide timer and shows the pressed handle.
 * Moves the base class leaves unconsumed become content scrolling, and the release restores the
 * handle and restarts the hide timer. The overlay views are looked up once and then cached.
 */
package com.solvalio.viewer.pager;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solvalio.activities.viewer.R;
import com.solvalio.settings.AppSettings;
import com.solvalio.viewer.ViewMode;
import com.solvalio.viewer.views.priv.TwoDScrollView;
import com.solvalio.views.ScrollbarContainer;

import java.util.Timer;

public class ScrollbarTouchHandler extends TouchHandler {

	private ScrollbarContainer scrollbarContainer;
	private View scrollOverlay;
	private TextView zoomOverlay;
	private float lastRawY = 0;
	private Timer zoomTimer;
	boolean handlePressed = false;
	private float currentZoom = 1;

	public ScrollbarTouchHandler(PdfViewerController host) {
		super(host);
	}

	/**
	 * Cancels any pending timer so that only the latest zoom step counts; a cancelled Timer cannot
	 * schedule again, so a new one is made each time.
	 */
	private synchronized void restartZoomTimer() {
		if (zoomTimer != null)
			zoomTimer.cancel();

		ZoomHideTask task = new ZoomHideTask(this);

		zoomTimer = new Timer("zoomtimer");
		zoomTimer.schedule(task, 1000);
	}

	final TextView getZoomOverlay() {
		if (zoomOverlay == null) {
			zoomOverlay = (TextView) host.host.findViewById(R.id.overlayZoom);
		}
		return zoomOverlay;
	}

	private View getScrollOverlay() {
		if (scrollOverlay == null) {
			scrollOverlay = host.host.findViewById(R.id.overlayScroll);
			// The view mode is checked only on first lookup; outside vertical continuous mode the
			// handle stays hidden.
			if (AppSettings.viewMode != ViewMode.VERTICAL_CONTINUOUS)
				scrollOverlay.setVisibility(View.GONE);
		}

		return scrollOverlay;
	}

	@Override
	protected void finishZoom() {
		super.finishZoom();
	}

	@Override
	protected void zoomBy(float zoom) {
		super.zoomBy(zoom);
		// currentZoom holds the percentage read when the pinch step began, so a committed zoom of
		// 1.5 with a live factor of 1.2 shows 180%.
		getZoomOverlay().setText(Math.round(currentZoom * zoom) + "%");

		restartZoomTimer();
	}

	@Override
	protected void scrollToPoint(PointF pt) {
		super.scrollToPoint(pt);
		getZoomOverlay().setVisibility(View.VISIBLE);
		getZoomOverlay().setText(Math.round(host.getHost().getZoom() * 100) + "%");

		restartZoomTimer();
	}

	@Override
	protected void handlePinch(MotionEvent event) {
		if (getZoomOverlay().getVisibility() == View.INVISIBLE)
			getZoomOverlay().setVisibility(View.VISIBLE);

		// Set before super.handlePinch, which calls zoomBy, so the text there combines this
		// percentage with the live pinch factor.
		currentZoom = host.getHost().getZoom() * 100;

		getZoomOverlay().setText(Math.round(currentZoom) + "%");
		super.handlePinch(event);
	}

	void registerScrollOverlay(View scrollOverlay) {
		getScrollOverlay().setOnTouchListener(this);
	}

	@Override
	protected void handleUp(View view, MotionEvent event) {
		super.handleUp(view, event);
		
		ViewSupplier vs = (ViewSupplier) host.getScrollHost();
		// Every release restarts the overlay's hide timer, paused when the handle is pressed.
		vs.getView().restartHideTimer();

		if (handlePressed) {
			getScrollOverlay().setBackgroundResource(R.drawable.scrollhandle_unpressed);
			handlePressed = false;
		}
	}

	@Override
	public boolean shouldIntercept(MotionEvent ev, View view) {
		boolean ret = super.shouldIntercept(ev, view);

		if (view == getZoomOverlay())
			// zoom overlay must always intercept
			ret = true;

		return ret;
	}

	protected void dragScrollbar(MotionEvent event) {
		int diffY = (int) (event.getRawY() - lastRawY);
		lastRawY = event.getRawY();

		int height = host.getHost().getHeight();
		float handleHeight = getScrollbarContainer().getScrollbarSize();
		float range = height - handleHeight;
		// Handle travel maps to the full height of the page container's first child: with a height
		// of 1000 and a handle of 100 the range is 900, so a 9 px drag gives 0.01, which scrolls
		// 200 px on 20000 px of content.
		float moveY = (float) diffY / range;
		moveY *= host.getHost().getPageContainer().getChildAt(0).getHeight();

		host.getHost().getPageContainer().scrollBy(0, (int) moveY);
	}

	@Override
	protected void handleDown(View view, MotionEvent event) {
		super.handleDown(view, event);
		
		Rect scrollOverlayRect = new Rect();
		getScrollOverlay().getHitRect(scrollOverlayRect);

		if (view == getScrollOverlay()) {
			lastRawY = event.getRawY();
			((TwoDScrollView) host.getHost().getPageContainer()).beginScrollbarDrag();
			
			ViewSupplier vs = (ViewSupplier) host.getScrollHost();
			// Paused while the handle is held; handleUp restarts it.
			vs.getView().pause();

			handlePressed = true;
			getScrollOverlay().setBackgroundResource(R.drawable.scrollhandle_pressed);
		}
	}

	@Override
	protected boolean handleMove(View view, MotionEvent event) {

		if (view == getScrollOverlay()) {
			host.getHost().isLoaded();
		}

		boolean ret = super.handleMove(view, event);

		// Drag only when the base handler left the move unconsumed.
		if (!ret && view == getScrollOverlay()) {
			dragScrollbar(event);
			ret = true;
		}

		return ret;
	}

	public ScrollbarContainer getScrollbarContainer() {
		if (scrollbarContainer == null)
			scrollbarContainer = (ScrollbarContainer) host.host.findViewById(R.id.overlayScrollContainer);
		return scrollbarContainer;
	}

	@Override
	public void onLongPress(MotionEvent event) {
		super.onLongPress(event);
	}

}
