package com.solvalio.views;

/*
 * Scrolls so that a row becomes the last visible one
 * 
 * 
 */
class ScrollToNextRunnable implements Runnable
{

	private final int pos;
	final ScrollableListView list;

	ScrollToNextRunnable(ScrollableListView list, int pos)
	{
		this.list = list;
		this.pos = pos;
	}

	@Override
	public void run()
	{
		// Example: rows 10-19 visible and pos 25 select row 17, so rows 17-26 show.
		list.setSelection(pos + 1 - list.getLastVisiblePosition() + list.getFirstVisiblePosition());
		list.clearFocus();
	}

}
