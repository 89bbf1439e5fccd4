package com.solvalio.textReflow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

class LoadingSpinner extends ProgressBar {

	public LoadingSpinner(TextReflowScrollView view, Context context) {
		super(context);
		scrollView = view;
		setIndeterminate(true);
		// A zero UNSPECIFIED spec lets the bar take its own preferred size before it is laid out
		// at the origin.
		int minimalSize = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(minimalSize, minimalSize);
        layout(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        setVisibility(View.VISIBLE);
        // Called directly because ProgressBar starts its indeterminate animation there.
        onAttachedToWindow();
	}
	
	final TextReflowScrollView scrollView;
	
	/**
	 * Uses the scroll view's clock so animation frames follow its drawing.
	 */
	@Override
	public long getDrawingTime()
	{
		return scrollView.getDrawingTime();
	}

    /**
     * Proxy for Invalidate passed by the animation drawable: invalidates the scroll view's container.
     */
    @Override
    public void invalidateDrawable(Drawable dr) {
        // ProgressBar's own constructor already calls this, before scrollView is set.
        if (scrollView == null) {
            super.invalidateDrawable(dr);
            return;
        }
        scrollView.container.invalidate();
    }

    /**
     * Stops scheduling animation frames once all pages have been loaded, so the spinner goes away.
     */
    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        Handler viewHandler = scrollView.getHandler();
        // With no handler, or once all pages are loaded, the frame is dropped and the animation
        // stops.
        if (viewHandler == null || scrollView.allPagesLoaded()) {
            return;
        }
        viewHandler.postAtTime(what, who, when);
    }
}
