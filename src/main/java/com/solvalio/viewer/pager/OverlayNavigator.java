/*
 * Overlay navigation bar that finds the next, previous and page-label views in a layout and sends
 * their clicks and long presses to the viewer. bindOverlayViews must run before any click or touch
 * arrives, because it finds the views and registers this object as their click and touch listener.
 * Touches on the two buttons record which view was touched and feed a GestureDetector. Of its
 * callbacks, only the long press acts, jumping to the last or first page.
 */
package com.solvalio.viewer.pager;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solvalio.activities.viewer.R;
import com.solvalio.views.ScrollbarContainer;

public class OverlayNavigator extends ToolbarController implements GestureDetector.OnGestureListener, View.OnTouchListener {
	protected ImageButton nextPageButton, previousButton;
	private TextView pagesText;
	private ScrollbarContainer scrollContainer;
	private GestureDetector gestureDetector = new GestureDetector(this);
	/**
	 * Last view passed to onTouch; onLongPress compares it with the two buttons to choose the
	 * target page.
	 */
	protected View touchedView;
	private ViewGroup navigationContainer;

	public OverlayNavigator(PdfViewerController host) {
		super(host);
	}
	
	@Override
	public void enableNavigation() {
	}
	
	public boolean handleTouch(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
	
	@Override
	protected void bindListeners() {
		
	}

	protected void bindOverlayViews(View baseLayout) {
		nextPageButton = (ImageButton)baseLayout.findViewById(R.id.overlayNext);
		previousButton = (ImageButton)baseLayout.findViewById(R.id.overlayPrev);
		pagesText = (TextView)baseLayout.findViewById(R.id.overlayPages);
		scrollContainer = (ScrollbarContainer) baseLayout.findViewById(R.id.overlayScrollContainer);
		navigationContainer = (ViewGroup) baseLayout.findViewById(R.id.overlayNavigation);
		
		// The page label gets a click listener but no touch listener, so a long press on it never
		// reaches the detector.
		nextPageButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		pagesText.setOnClickListener(this);
		
		nextPageButton.setOnTouchListener(this);
		previousButton.setOnTouchListener(this);
	}
	
	@Override
	public boolean isSearchBarVisible() {
		return false;
	}

	@Override
	public void onClick(View arg0) {
		// Next and previous step one page, and the label opens page-number entry; any other view
		// goes to the base class handler.
		if (nextPageButton == arg0) goToNextPage();
		else if (previousButton == arg0) goToPreviousPage();
		else if (pagesText == arg0) {
			viewer.getHost().enterPage();
		}
		else super.onClick(arg0);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
		if (touchedView == nextPageButton) {
			// Page numbers are 1-based here: the page count selects the last page and 1 selects
			// the first.
			viewer.getHost().selectPage(viewer.getHost().getDocument().getPageCount());
		} else if (touchedView == previousButton) {
			viewer.getHost().selectPage(1);
		}
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		touchedView = arg0;
		// The callbacks here return false, so the detector's result normally leaves the event to
		// the button's own click handling.
		return this.handleTouch(arg1);
	}
	
	@Override
	public TextView getPageLabel() {
		return pagesText;
	}
	
	public ImageButton getNextButton() {
		return nextPageButton;
	}
	
	public ImageButton getPreviousButton() {
		return previousButton;
	}
	
	public View getScrollContainer() {
		return(this.scrollContainer);
	}

	public ViewGroup getNavigationContainer() {
		return(this.navigationContainer);
	}
}
