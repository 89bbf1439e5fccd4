package com.solvalio.views;

import android.content.DialogInterface;
import android.widget.EditText;

/*
 * This class renames the currently selected bookmark when the OK button of
 * the rename dialog is pressed
 * 
 * 
 */
class BookmarkNameSaver implements DialogInterface.OnClickListener
{

	final BookmarksPane bookmarksPanel;
	private final EditText editText;

	BookmarkNameSaver(BookmarksPane bookmarksPanel, EditText editText)
	{
		this.bookmarksPanel = bookmarksPanel;
		this.editText = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Renames the row selected at the moment OK is pressed. Empty text leaves the name
		// unchanged.
		bookmarksPanel.saveBookmarkName(editText.getText());
	}
}
