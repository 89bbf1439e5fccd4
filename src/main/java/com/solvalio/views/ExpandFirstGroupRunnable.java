package com.solvalio.views;

/*
 * Expands the first group of the list.
 * 
 * 
 */
class ExpandFirstGroupRunnable implements Runnable
{

	final LoadAnnotationsTask task;

	ExpandFirstGroupRunnable(LoadAnnotationsTask task)
	{
		this.task = task;
	}

	@Override
	public void run()
	{
		// Runs posted, after the adapter change has been applied to the list.
		task.list.expandGroup(0);
	}
}
