/*
 * Posted task that asks the input method service, found through the BookmarksPane's context, to
 * show the soft keyboard for the rename dialog's text box.
 */
package com.solvalio.views;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/*
 * Shows the soft-keyboard
 * 
 */
class ShowKeyboardRunnable implements Runnable
{

	final BookmarksPane panel;
	private final EditText editText;

	ShowKeyboardRunnable(BookmarksPane panel, EditText editText)
	{
		this.panel = panel;
		this.editText = editText;
	}

	@Override
	public void run()
	{
		((InputMethodManager) panel.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0, null);

	}
}
