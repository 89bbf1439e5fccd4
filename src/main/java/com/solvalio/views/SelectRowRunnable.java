/*
 * Posted task that moves a ScrollableListView to a given row, then clears focus from the list.
 */
package com.solvalio.views;

/*
 * Selects a row of the list
 * 
 * 
 */
class SelectRowRunnable implements Runnable
{

	private final int pos;
	final ScrollableListView list;

	SelectRowRunnable(ScrollableListView list, int pos)
	{
		this.list = list;
		this.pos = pos;
	}

	@Override
	public void run()
	{
		list.setSelection(pos);
		list.clearFocus();
	}

}
