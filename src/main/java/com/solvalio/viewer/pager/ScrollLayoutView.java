package com.solvalio.viewer.pager;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvalio.viewer.ViewMode;
import com.solvalio.viewer.views.ScrollViewWrapper;
import com.solvalio.viewer.views.PageView;
import com.solvalio.viewer.views.priv.QScrollView;

/**
 * Layout view that places the pages in a scrolling linear layout, horizontal
 * or vertical depending on the view mode.
 */
public class ScrollLayoutView extends PageLayoutBase {

	/**
	 * The layout that will contain the scrolled views.
	 */
	private LinearLayout contentLayout;

	/**
	 * The view that will scroll the actual views.
	 */
	private QScrollView scrollView;
	/**
	 * Obtained from the host view. It holds scrollView and is itself added to the host.
	 */
	private ScrollViewWrapper scrollViewWrapper;

	public ScrollLayoutView(PdfViewerController host, ViewMode mode) {
		super(host, mode);

		// buildViews must run first because contentLayout stays null until then and gets a touch
		// listener below. createPageAdapter can be overridden and runs inside this constructor, so
		// an override sees subclass fields still unset.
		buildViews();

		createPageAdapter();

		contentLayout.setOnTouchListener(host.annotationManager);
		// pageAdapter is null until createPageAdapter has run, so it can only be registered here.
		host.listeners.add(pageAdapter);
	}

	/**
	 * Returns the orientation of the page layout for the current view mode.
	 */
	private int getOrientation() {
		// Only HORIZONTAL_CONTINUOUS lays the pages side by side; every other mode stacks them
		// vertically.
		return viewMode == ViewMode.HORIZONTAL_CONTINUOUS ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL;
	}
	
	public LinearLayout getContentLayout() {
		return contentLayout;
	}
	protected void buildViews() {
		// Set the background color depending on whether the interactive features
		// are enabled. 
		int color = host.isInteractive() ? DARK_BACKGROUND : LIGHT_BACKGROUND;

		// Build the layout.
		contentLayout = new LinearLayout(host.host.getContext());
		contentLayout.setBackgroundColor(color);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		contentLayout.setOrientation(getOrientation());
		contentLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// The scrolling layout is placed inside the scroll view. The scroll
		// view handles the scrolling. The scrolling layout is used to manage
		// the scrolling views.
		scrollView = new QScrollView(host.host.getContext());
		scrollView.setBackgroundColor(color);
		scrollView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The nesting is contentLayout inside scrollView inside scrollViewWrapper inside
		// host.host. applyBackgroundColor recolours these same four layers.
		scrollView.addView(contentLayout);

		scrollViewWrapper = host.host.createScrollView();
		scrollViewWrapper.setBackgroundColor(color);
		RelativeLayout.LayoutParams scrollLayoutsParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		scrollLayoutsParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		scrollViewWrapper.setLayoutParams(scrollLayoutsParam);

		scrollViewWrapper.addView(scrollView);

		// Set the color of the host's layout. This layout is essentially the parent
		// of the scrolling views.
		host.host.setBackgroundColor(color);

		// And, add the scrolling view to the layout.
		host.host.addView(scrollViewWrapper);

		scrollView.setViewer(host);
	}

	@Override
	public void applyBackgroundColor() {
		// Set the background color depending on whether the interactive features
		// are enabled. 
		int color = host.isInteractive() ? DARK_BACKGROUND : LIGHT_BACKGROUND;

		// Update the color of the layout and scroll view.
		contentLayout.setBackgroundColor(color);
		scrollView.setBackgroundColor(color);
		scrollViewWrapper.setBackgroundColor(color);
		host.host.setBackgroundColor(color);


		// Update the color of the pages.

		for (int i = 0; i < contentLayout.getChildCount(); ++i) {
			// Only PageView children get the new color; any other child keeps its own.
			if (contentLayout.getChildAt(i) instanceof PageView) {
				((PageView) contentLayout.getChildAt(i)).applyBackgroundColor(color);
			}
		}

	}

	public QScrollView getScrollView() {
		return scrollView;
	}
	
	public ScrollViewWrapper getScrollViewWrapper(){
		return scrollViewWrapper;
	}

	/**
	 * Called from the constructor after buildViews; subclasses override it to choose other
	 * adapters.
	 */
	protected void createPageAdapter() {
		// Create the continuous view based on the current view mode.
		if (viewMode == ViewMode.HORIZONTAL_CONTINUOUS) {
			pageAdapter = new HorizontalLayout(this);
		} else {
			pageAdapter = new VerticalLayout(this);
		}
	}
}
