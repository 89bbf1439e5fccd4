package com.solvalio.views;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

/*
 * Renames the currently selected bookmark and closes the rename dialog when
 * an editor action is performed in its text box
 * 
 * 
 */
class EditActionListener implements TextView.OnEditorActionListener
{

	final BookmarksPane bookmarksPanel;
	private final EditText editText;
	private final AlertDialog dialog;

	EditActionListener(BookmarksPane bookmarksPanel, EditText editText, AlertDialog dialog)
	{
		this.bookmarksPanel = bookmarksPanel;
		this.editText = editText;
		this.dialog = dialog;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// Any editor action saves and closes the dialog, not just Done. Empty text closes it
		// without renaming. Returning true consumes the action.
		bookmarksPanel.saveBookmarkName(editText.getText());
		dialog.dismiss();

		return true;

	}

}
