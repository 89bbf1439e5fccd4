package com.solvalio.textReflow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Scroll view used by reflow mode.
 * 
 */
public class TextReflowScrollView extends LinearLayout {
	// Touch controller
	private TextReflowTouchController controller;

	// Reference to page view container
	TextReflowLayout container;

	/**
	 * Children alternate divider and content, so child 2k is the divider above page k (0-based)
	 * and child 2k+1 is its text.
	 */
	private final int pageCount;

	LoadingSpinner scrollHelper;

	int contentBottom = 0;

	/**
	 * Pages on each side of the current one that are queued for re-measuring.
	 */
	private final int renderWindow = 25;

	/**
	 * How many pages from the current one are checked for pending marks before any re-measure is
	 * queued.
	 */
	private final int renderMargin = 5;

	private int loadedCount = 0;

	/**
	 * -1 means none; otherwise the height before a configuration change, used once by
	 * updateScrollState.
	 */
	private int pendingViewHeight = -1;

	/**
	 * Pages whose text or font changed and still await re-measuring; onMeasure removes the ones it
	 * measures.
	 */
	private Set<Integer> renderedPages = new HashSet<Integer>();

	private Set<Integer> allPages = new HashSet<Integer>();

	private boolean firstLayout = true;

	/**
	 * Lowest page re-measured since the last layout; onLayout repositions children from its
	 * divider down.
	 */
	private int layoutIndex = 0;

	/**
	 * Candidate pages near the view; onMeasure keeps only those also in renderedPages.
	 */
	private Set<Integer> pendingPages = new HashSet<Integer>();

	private boolean scrollPending = false;

	private ScrollState scrollState = new ScrollState(this);

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Context
	 * @param reflowLayout
	 *            My parent.
	 * @param count
	 *            Total page count.
	 */
	public TextReflowScrollView(Context context,
			TextReflowLayout reflowLayout, int count) {

		super(context);
		setOrientation(LinearLayout.VERTICAL);

		container = reflowLayout;
		pageCount = count;

		for (int i = 0; i < pageCount; i++) {
			allPages.add(i);
		}

		scrollHelper = new LoadingSpinner(this, context);

		createPageViews();
	}

	/**
	 * Forward a pointer-up event to the controller.
	 * @param ev 
	 */
	private void onPointerUp(MotionEvent ev) {
		controller.onPointerUp(ev);
	}
	

	/**
	 * Do we have any rendered content within a few pages?
	 * 
	 * @return
	 */
	private boolean hasNearbyRendered(int scrollY, int oldTop) {
		if (!renderedPages.isEmpty()) {
			// findPageAt is 1-based; subtracting one gives the 0-based page.
			int center = findPageAt(scrollY) - 1;
			// Scrolling up checks the pages above; scrolling down checks those below, renderMargin
			// pages in total.
			if (scrollY < oldTop) {
				for (int i = center; i > (center - renderMargin); i--) {
					if (renderedPages.contains(i)) {
						return true;
					}
				}
			} else {
				for (int i = center; i < (center + renderMargin); i++) {
					if (renderedPages.contains(i)) {
						return true;
					}
				}
			}
		}
		return false;

	}


	/**
	 * @param view
	 * @return
	 */
	private boolean isPageVisible(TextView view) {
		int top = getScrollY();
		return view.getBottom() > top && view.getTop() < (top + getHeight());
	}

	/**
	 * Let the hound dog hear the touch up event.
	 */
	private void onTouchUp() {
		controller.onTouchUp();
	}

	/**
	 * Handle dragging motion.
	 * 
	 * @param moveEvent
	 *            MotionEvent.
	 */
	private void onTouchMove(MotionEvent moveEvent) {
		controller.onMove(moveEvent);
	}

	/**
	 * @param moveEvent
	 */
	private void onPointerDown(MotionEvent moveEvent) {
		controller.onPointerDown(moveEvent);
	}

	private View getPageView(int pos) {
		// Page 2 is child 5.
		assert (pos >= 0) && (pos << 1) + 1 < getChildCount();
		return getChildAt((pos << 1) + 1);
	}

	/**
	 * @return
	 */
	final boolean allPagesLoaded() {
		return loadedCount == pageCount;
	}

	/**
	 * Adds a divider and a text view for every page.
	 */
	private void createPageViews() {
		for (int i = 0; i < pageCount; i++) {
			DividerView divider = new DividerView(this, getContext());
			divider.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			addView(divider);

			TextView contentView = new ContentView(this,
					getContext());
			contentView.setPadding(32, 32, 32, 32);
			contentView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			contentView.setTextSize(TypedValue.COMPLEX_UNIT_PT,
					container.getFontSize());
			contentView.setTextColor(Color.BLACK);
			contentView.setBackgroundColor(Color.WHITE);
			addView(contentView);
		}
	}

	/**
	 * Check to see if there's anything pending to be redrawn.
	 */
	private boolean hasPendingNear() {
		if (!renderedPages.isEmpty()) {
			int center = findPageAt(getScrollY()) - 1;
			for (int i = center; i > (center - renderMargin); i--) {
				if (renderedPages.contains(i)) {
					return true;
				}
			}

			for (int i = center; i < (center + renderMargin); i++) {
				if (renderedPages.contains(i)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Send the current page number to my parent.
	 */
	private void reportCurrentPage() {
		int bottom = findPageAt(getScrollY());
		int top = findPageAt(getScrollY() + getHeight());
		// Reports the mean of the pages at the top and bottom edges, e.g. pages 4 and 6 give 5.
		container.setCurrentPage((bottom + top) >> 1);
	}

	/**
	 * Figure out which sections of the overall layout we should concern
	 * ourselves with.
	 * 
	 * @return
	 */
	private Set<Integer> computePagesToRender() {
		// Empty unless some marked page is near; otherwise the window around the current page,
		// clipped to the page range, e.g. center 10 gives pages 0 to 34.
		if (!renderedPages.isEmpty()) {
			pendingPages.clear();
			if (!hasPendingNear()) {
				return pendingPages;
			}

			int center = findPageAt(getScrollY()) - 1;
			int minPage = center - renderWindow;
			int maxPage = center + renderWindow;

			if (minPage < 0) {
				minPage = 0;
			}

			if (maxPage > pageCount) {
				maxPage = pageCount;
			}

			for (int i = minPage; i < maxPage; i++) {
				pendingPages.add(i);
			}

			if (!pendingPages.isEmpty()) {
				requestLayout();
			}
		}
		return pendingPages;
	}

	/**
	 * Save the current scroll location to recompute layout later.
	 */
	private void updateScrollState() {
		int scrollY = getScrollY();
		// After a configuration change the old height is used, which also forces the fraction
		// branch below.
		int bottom = (pendingViewHeight < 0 ? getHeight()
				: pendingViewHeight) + scrollY;
		int startPos = findPageAt(scrollY) - 1;
		View pageView = getPageView(startPos);

		View nextView;
		// If the top page starts above the viewport and ends inside it, the next page is the
		// anchor, stored as its top's offset from the viewport.
		if (pageView.getTop() < scrollY
				&& pageView.getBottom() < bottom
				&& startPos + 1 < getPageCount() && pendingViewHeight < 0) {
			int nextPos = startPos + 1;
			nextView = getPageView(nextPos);
			scrollState.savedScrollY = nextPos;
			scrollState.savedScale = 0;
			scrollState.savedPage = nextView.getTop() - scrollY;
		} else {
			scrollState.savedScrollY = startPos;
			// Otherwise the anchor is the fraction through the top page, e.g. scrollY 300 in a
			// page at 100 of height 800 gives 0.25.
			scrollState.savedScale = (float) (scrollY - pageView
					.getTop())
					/ pageView.getHeight();
			scrollState.restoreNeeded = true;
			scrollState.savedPage = 0;
		}
		pendingViewHeight = -1;
	}

	/**
	 * Bring the scroll position within range.
	 * 
	 * @param dragPos
	 *            now
	 * @return scroll position
	 */
	int clampToContent(int dragPos) {
		// Clamps against the visible height without padding.
		return clampValue(dragPos, getHeight() - getPaddingBottom()
				- getPaddingTop(), contentBottom);
	}

	/**
	 * Keep our marks on the correct side of the fence.
	 * 
	 * @param scrollHandlePos
	 *            desired value
	 * @param viewEnd
	 *            size of my container
	 * @param scrollableMax
	 *            content size
	 * @return
	 */
	protected int clampValue(int scrollHandlePos, int viewEnd,
			int scrollableMax) {

		// For example, view 800, content 3000 and request 2500 give 2200; content no taller than
		// the view or a negative request gives 0.
		if ((viewEnd < scrollableMax) && (scrollHandlePos >= 0)) {
			if ((scrollHandlePos + viewEnd) > scrollableMax) {
				scrollHandlePos = scrollableMax - viewEnd;
			}
		} else {
			scrollHandlePos = 0;
		}

		return scrollHandlePos;
	}

	/**
	 * Kill views.
	 */
	public void clear() {
		removeAllViews();
	}

	/**
	 * Update the font size of visible content.
	 * 
	 * @param scale
	 *            Font size
	 */
	public void applyFontSize(float scale) {
		int idx = findPageAt(getScrollY()) - 1;
		int lastPage = getPageCount();
		for (int i = idx; i < lastPage; i++) {
			View pageView = getPageView(i);
			TextView textView = null;
			if (pageView instanceof TextView) {
				textView = (TextView) pageView;
			}

			if (textView == null || !isPageVisible(textView)) {
				computePagesToRender();
				return;
			}

			renderedPages.add((Integer) i);

			textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, scale);
		}

		computePagesToRender();
	}

	/**
	 * Apply the text size change to all pages... even ones that aren't visible
	 * currently.
	 * 
	 * @param fontSize
	 *            new setting
	 * @param skip
	 *            Reserved; doing nothing.
	 */
	public void applyFontSizeAll(float fontSize, int skip) {
		// Counts children, not pages; odd children are the text views.
		int pageCount = getChildCount();
		for (int i = 1; i < pageCount; i += 2) {
			View pageView = getChildAt(i);
			if (pageView instanceof TextView) {
				((TextView) pageView).setTextSize(TypedValue.COMPLEX_UNIT_PT, fontSize);
			}

		}

		// Marks every page, so each is re-measured once it comes within the window.
		this.renderedPages.addAll(allPages);
		
		computePagesToRender();
	}

	/**
	 * Place rendered text into our page view.
	 * 
	 * @param position
	 *            Page number
	 * @param text
	 *            Their text
	 */
	void setPageText(int position, Spanned text) {
		// The child must be a ContentView, as built by createPageViews.
		ContentView view = (ContentView) getPageView(position);
		view.setText(text);
		view.requestLayout();

		view.useDefaultDraw = true;

		// allPagesLoaded compares this count with pageCount, so a repeated call for one page also
		// counts.
		loadedCount++;

		renderedPages.add((Integer) position);

		computePagesToRender();
	}

	/**
	 * Host controller to use for behavior/data coordination with.
	 * 
	 * @param host
	 */
	public void setController(TextReflowTouchController host) {
		this.controller = host;
	}

	/**
	 * How many text chunks can be scrolled through?
	 * 
	 * @return
	 */
	int getPageCount() {

		// 0 after clear().
		return getChildCount() >> 1;
	}

	/**
	 * Scroll to a specific page.
	 * 
	 * @param page
	 *            Location
	 */
	void scrollToPageTop(int page) {
		// page is 1-based and this is its divider, so page 3 scrolls to child 4's top.
		int pos = (page - 1) << 1;
		if (pos < getChildCount()) {
			View pageView = getChildAt(pos);
			container.scrollToPosition(pageView.getTop());
			computePagesToRender();
		}
	}

	/**
	 * Locate my whereabouts.
	 * 
	 * @return Current position
	 */
	int getCurrentPage() {
		return findPageAt(getScrollY());
	}

	/**
	 * Dig down to our page location
	 * 
	 * @param scrollY
	 *            Starting point
	 * @return Page we pinged
	 */
	public int findPageAt(int scrollY) {
		// Binary search over text bottoms: returns the 1-based page whose bottom is the first
		// below scrollY (a page's top is the bottom of the one before it), the last page past the
		// end, and 0 with no children.
		int base = 0;
		int count = getChildCount() >> 1;
		if (count < 1) {
			return 0;
		}
		int end = count - 1;
		while (base != end) {
			int midPoint = (base + end) >> 1;
			int pos = (midPoint << 1);
			View found = getChildAt(pos + 1);
			if (scrollY < found.getBottom()) {
				end = midPoint;
			} else {
				base = midPoint + 1;
			}
		}

		return base + 1;
	}

	/**
	 * @return
	 */
	int getContainerHeight() {
		return container.getMeasuredHeight();
	}

	/**
	 * Head to a known page.
	 * 
	 * @param pageIndex
	 */
	public void scrollToPageIndex(int pageIndex) {
		// pageIndex is 0-based; scrollPending keeps onLayout from overwriting this target with the
		// current position.
		scrollState.savedScrollY = pageIndex;
		scrollState.savedScale = 0;
		scrollState.restoreNeeded = true;
		scrollState.savedPage = 0;
		scrollPending = true;
		requestLayout();
	}

	/** 
	 * {@inheritDoc}
	 * @see android.widget.LinearLayout#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Keeps the old height so the scroll anchor is taken from what was on screen before the
		// change.
		pendingViewHeight = getHeight();
		renderedPages.addAll(allPages);
		computePagesToRender();
	}

	/** 
	 * {@inheritDoc}
	 * @see android.view.View#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		if (getChildCount() == 0) {
			return;
		}

		if (!scrollPending) {
			updateScrollState();
		}

		// Children above the lowest re-measured page keep their positions; layoutIndex is set past
		// the end so a layout without a new measure repositions nothing.
		int pending = layoutIndex << 1;
		layoutIndex = pageCount;
		int size = getChildCount();
		if (pending < size) {
			View child = getChildAt(pending);
			int top = child.getTop();
			int end = top + child.getMeasuredHeight();
			child.layout(l, top, r, end);

			for (int i = pending + 1; i < size; i++) {
				top = end;
				child = getChildAt(i);
				end = top + child.getMeasuredHeight();
				child.layout(l, top, r, end);
			}
		}

		int bottom = getChildAt(size - 1).getBottom();
		// The scroll position is restored only when content height changed or a jump is pending,
		// so ordinary layouts don't move the view.
		if (bottom != contentBottom || scrollPending) {
			contentBottom = bottom;
			View pageView = getPageView(scrollState.savedScrollY);
			if (pageView != null) {
				int savedY;
				// With restoreNeeded, savedScale is a fraction of the page height; otherwise it is
				// taken as pixels.
				if (scrollState.restoreNeeded) {
					savedY = (int) (scrollState.savedScale * pageView
							.getHeight());
				} else {
					savedY = (int) scrollState.savedScale;
				}
				int scrollPos = pageView.getTop() + savedY
						- scrollState.savedPage;
				container.scrollToPosition(scrollPos);
				scrollPending = false;
			}
		}

		reportCurrentPage();
	}

	/** 
	 * {@inheritDoc}
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The first pass measures every child; later passes re-measure only the marked pages in
		// the window. The view's own size is always the spec size.
		if (!firstLayout) {
			pendingPages.retainAll(renderedPages);
			renderedPages.removeAll(pendingPages);
			for (Iterator<Integer> iter = pendingPages.iterator(); iter
					.hasNext();) {
				int number = iter.next();
				int pos = number << 1;
				View view = getChildAt(pos + 1);
				view.forceLayout();
				// Unbounded height so the text view takes its full wrapped height.
				view.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
				layoutIndex = Math.min(layoutIndex, number);
			}
			pendingPages.clear();
		} else {
			super.onMeasure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
			firstLayout = false;
			layoutIndex = 0;
		}

		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));
	}

	/** 
	 * {@inheritDoc}
	 * @see android.view.View#onScrollChanged(int, int, int, int)
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (renderedPages.isEmpty()) {
			return;
		}

		if (!hasNearbyRendered(t, oldt)) {
			return;
		}

		pendingPages.clear();

		int first = findPageAt(t) - 1;
		int last;

		last = first + renderWindow;
		// Scrolling down queues the current page and the next 24; scrolling up queues from 25
		// pages above down to the page at the bottom edge.
		if (t < oldt) {
			first = first - renderWindow;
			last = findPageAt(getHeight() + t);
		}

		if (first < 0) {
			first = 0;
		}

		if (last > pageCount) {
			last = pageCount;
		}

		for (int i = first; i < last; i++) {
			pendingPages.add((Integer) i);
		}

		if (!pendingPages.isEmpty()) {
			requestLayout();
		}
	}

	/** 
	 * {@inheritDoc}
	 * @see android.widget.LinearLayout#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (controller == null) {
			return false;
		}

		int action = ev.getAction();
		// A down event starting at a screen edge is left to others.
		if (action == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
			return false;
		}

		action = action & MotionEvent.ACTION_MASK;
		float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(y);
			// Claiming the down event is what brings the following events of the gesture here.
			return true;

		case MotionEvent.ACTION_MOVE:
			onTouchMove(ev);
			break;

		case MotionEvent.ACTION_UP:
			onTouchUp();
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			onPointerDown(ev);
			return true;

		case MotionEvent.ACTION_POINTER_UP:
			onPointerUp(ev);
			break;

		default:
			break;
		}

		return false;
	}

	/**
	 * @param y
	 */
	private void onTouchDown(float y) {
		controller.scrollBy(y);
	}
}
