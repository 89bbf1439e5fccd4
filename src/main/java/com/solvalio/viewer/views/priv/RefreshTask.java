package com.solvalio.viewer.views.priv;

/**
 * Posted by QScrollView.refresh: after the relayout, asks for another layout pass and a redraw.
 */
public class RefreshTask implements Runnable {
	private final QScrollView scrollView;

	public RefreshTask(QScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.requestLayout();
		scrollView.invalidate();
	}
}
