package com.solvalio.views;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/*
 * Focuses on the query box for users to enter search criteria
 * 
 */
class FocusQueryRunnable implements Runnable
{
	final SearchPane pane;

	FocusQueryRunnable(SearchPane pane)
	{
		this.pane = pane;
	}

	@Override
	public void run()
	{
		// Focus comes first because the keyboard is shown only for the focused view.
		pane.queryEdit.requestFocus();
		((InputMethodManager) pane.container.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(pane.queryEdit, 0, null);
	}
}
