package com.solvalio.viewer.pager;

import android.support.v4.view.ViewPager;

import com.solvalio.viewer.ViewMode;
import com.solvalio.viewer.search.ViewUtils;

public class PagerLayoutView extends PageLayoutBase {

	private ViewPager viewPager;
	
	public PagerLayoutView(PdfViewerController host, ViewMode mode) {
		super(host, mode);
		
		// The pager must exist before createPageAdapter runs, and the adapter must exist before it
		// is added to host.listeners. Subclasses override createPageAdapter, which runs here
		// inside this constructor.
		buildViewPager();
		
		createPageAdapter();
		
		host.listeners.add(pageAdapter);
		
	}
	
	protected void buildViewPager() {
		
		int color = host.isInteractive() ? DARK_BACKGROUND : LIGHT_BACKGROUND;
		
		// Build the view pager. The actual pager is an intercepting view pager.
		viewPager = new InterceptingViewPager(this, host.host.getContext());
		viewPager.setBackgroundColor(color);
		viewPager.setAlwaysDrawnWithCacheEnabled(false);
		viewPager.setAnimationCacheEnabled(false);
		// Leaves a 3 dp gap between pages, converted to pixels for the screen density.
		viewPager.setPageMargin(ViewUtils.dpToPx(3, host.host.getContext()));
		
		// Update the color of the current layout and add the pager to it.
		host.host.setBackgroundColor(color);
		host.host.addView(viewPager);
	}
	
	public ViewPager getViewPager() {
		return viewPager;

	}

	@Override
	public void applyBackgroundColor() {
		
		int color = host.isInteractive() ? DARK_BACKGROUND : LIGHT_BACKGROUND;
		
		// Update the color of the current layout and pager.
		viewPager.setBackgroundColor(color);
		host.host.setBackgroundColor(color);
		
	}

	protected void createPageAdapter() {
		pageAdapter = new PagerLayout(this);
	}
}
