/*
 * Opens the soft keyboard for the given EditText through the owning adapter's activity's
 * InputMethodManager when run, with no flags and no result receiver.
 */
package com.solvalio.views.filebrowser;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Runnable class for showing the soft keyboard for an edit text.
 */
class ShowKeyboardRunnable implements Runnable
{

	final LocalFileBrowserAdapter owner;
	private final EditText mEditText;

	ShowKeyboardRunnable(LocalFileBrowserAdapter localFileBrowserAdapter, EditText et )
	{
		super();
		owner = localFileBrowserAdapter;
		
	    mEditText = et;
	}

	@Override
	public void run() {
		((InputMethodManager)(owner.activity.getSystemService(Activity.
				INPUT_METHOD_SERVICE))).showSoftInput(mEditText, 0, null);
	}
}
