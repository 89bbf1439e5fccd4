package com.solvalio.views;

/*
 * Scrolls so that a row becomes the last visible one
 * 
 */
class ScrollToBottomRunnable implements Runnable
{

	final AnnotationsListView list;
	private final int index;

	ScrollToBottomRunnable(AnnotationsListView list, int index)
	{
		this.list = list;
		this.index = index;
	}

	@Override
	public void run()
	{
		// Example: rows 10-19 visible and index 25 select row 17, so rows 17-26 show.
		list.setSelection(index + 1 + list.getFirstVisiblePosition() - list.getLastVisiblePosition());
	}
}
