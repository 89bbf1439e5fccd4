package com.solvalio.viewer.views.priv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A FrameLayout that scrolls its single child both ways: drag and fling. Subclasses decide in
 * shouldIntercept whether a touch goes to the scroll or to the child.
 */
public class TwoDScrollView extends FrameLayout {
	private OverScroller scroller;
	private VelocityTracker velocityTracker;
	private float lastX, lastY;
	private boolean dragging = false;
	private boolean scrollEnabled = true;
	private int touchSlop, minFling, maxFling;

	public TwoDScrollView(Context context) {
		super(context);
		init(context);
	}

	public TwoDScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new OverScroller(context);
		setFocusable(true);
		setWillNotDraw(false);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFling = config.getScaledMinimumFlingVelocity();
		maxFling = config.getScaledMaximumFlingVelocity();
	}

	public boolean isScrollEnabled() {
		return scrollEnabled;
	}

	public void setScrollEnabled(boolean scrollEnabled) {
		this.scrollEnabled = scrollEnabled;
	}

	/**
	 * The child is measured unbounded both ways, so it can be larger than this view.
	 */
	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
	}

	/**
	 * Scroll offset n kept within 0 and child - my (0 when the child fits).
	 */
	protected int clampScroll(int n, int my, int child) {
		if (my >= child || n < 0)
			return 0;
		if (my + n > child)
			return child - my;
		return n;
	}

	@Override
	public void scrollTo(int x, int y) {
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			x = clampScroll(x, getWidth() - getPaddingRight() - getPaddingLeft(), child.getWidth());
			y = clampScroll(y, getHeight() - getPaddingBottom() - getPaddingTop(), child.getHeight());
		}
		if (x != getScrollX() || y != getScrollY())
			super.scrollTo(x, y);
	}

	/** Stops a fling and jumps to x, y. */
	public void moveTo(int x, int y) {
		stopScroll();
		scrollTo(x, y);
	}

	public void stopScroll() {
		if (!scroller.isFinished())
			scroller.forceFinished(true);
	}

	/** The scroll-bar handle takes over: any fling or drag in progress ends. */
	public void beginScrollbarDrag() {
		stopScroll();
		dragging = false;
	}

	/** Passes an event that reached another view to this view's own scrolling. */
	public void forwardTouch(MotionEvent ev) {
		onTouchEvent(ev);
	}

	/**
	 * True when the event starts or continues a drag: a move past the touch slop, or a down that
	 * stops a running fling.
	 */
	protected boolean shouldIntercept(MotionEvent ev) {
		if (!scrollEnabled || ev == null)
			return false;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				lastX = ev.getX();
				lastY = ev.getY();
				dragging = !scroller.isFinished();
				stopScroll();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && ev.getPointerCount() == 1
						&& (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop)) {
					dragging = true;
					lastX = ev.getX();
					lastY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return shouldIntercept(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scrollEnabled || getChildCount() == 0)
			return false;
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				stopScroll();
				lastX = ev.getX();
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (ev.getPointerCount() > 1)
					break;
				int dx = (int) (lastX - ev.getX());
				int dy = (int) (lastY - ev.getY());
				if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop))
					dragging = true;
				if (dragging) {
					lastX = ev.getX();
					lastY = ev.getY();
					scrollTo(getScrollX() + dx, getScrollY() + dy);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					velocityTracker.computeCurrentVelocity(1000, maxFling);
					int vx = (int) velocityTracker.getXVelocity();
					int vy = (int) velocityTracker.getYVelocity();
					if (Math.abs(vx) > minFling || Math.abs(vy) > minFling)
						fling(-vx, -vy);
				}
				// fall through
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				velocityTracker.recycle();
				velocityTracker = null;
				break;
		}
		return true;
	}

	/** Flings with the given velocity in pixels per second. */
	public void fling(int velocityX, int velocityY) {
		if (getChildCount() == 0)
			return;
		View child = getChildAt(0);
		int maxX = Math.max(0, child.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
		int maxY = Math.max(0, child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
		scroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, maxX, 0, maxY);
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}
}
