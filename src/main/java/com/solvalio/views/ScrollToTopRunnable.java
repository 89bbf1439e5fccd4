package com.solvalio.views;

/*
 * Scrolls a row to the top of the list
 * 
 */
class ScrollToTopRunnable implements Runnable
{

	private final int index;
	final AnnotationsListView list;

	ScrollToTopRunnable(AnnotationsListView list, int index)
	{
		this.list = list;
		this.index = index;
	}

	@Override
	public void run()
	{
		// setSelection brings the row to the top of the list.
		list.setSelection(index);
	}
}
