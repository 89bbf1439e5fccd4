/*
 * Builds the bookmarks side-panel tab as a RelativeLayout with a button bar pinned to the bottom,
 * a one-pixel divider above it, the bookmark list above the divider, and a centered message shown
 * when the list is empty. Tapping or long-pressing a row selects it and opens it through the
 * PdfViewerController, then hides the NavigationTab's side panel. The add, edit and delete buttons
 * all use this class as their click listener. Renaming goes through a dialog whose OK button
 * (BookmarkNameSaver) and editor action (EditActionListener) both call saveBookmarkName. Views are
 * created lazily by their getters, so a layout rule that points at another view's id creates that
 * view first.
 */
package com.solvalio.views;

import android.app.AlertDialog;
import android.graphics.Color;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvalio.activities.viewer.R;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.android.util.PageInfo;
import com.solvalio.viewer.pager.PdfViewerController;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.views.bookmarkslist.BookmarksListView;

/**
 * The bookmarks tab for the side panel
 */
public class BookmarksPane extends RelativeLayout implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		AdapterView.OnItemLongClickListener

{

	private NavigationTab navigationTab;
	private BookmarksListView bookmarksList;
	/**
	 * Controller that supplies the current document, activity, zoom and scroll host.
	 */
	private PdfViewerController pdocument;
	private ImageButton editButton;

	private ImageButton deleteButton;
	private ImageButton addButton;
	private LinearLayout buttonBar;
	private BorderView divider;
	private TextView emptyView;

	/**
	 * Creates a BookmarksPane instance
	 * 
	 * @param navigationTab
	 *            The NavigationTab whose side panel is hidden when a bookmark
	 *            is opened
	 * @param controller
	 *            The PdfViewerController to manage the view
	 * 
	 */
	public BookmarksPane(NavigationTab navigationTab, PdfViewerController controller)
	{
		super(navigationTab.getContext());
		this.navigationTab = navigationTab;
		pdocument = controller;
		// setBookmarks runs before any child is added, so when it shows the empty message, that
		// view is added ahead of the button bar, divider and list.
		setBookmarks(pdocument.getDocument());

		setBackgroundColor(Color.WHITE);

		// The order of these calls only sets child order; vertical placement comes from the
		// ALIGN_PARENT_BOTTOM and ABOVE rules.
		addView(getButtonBar());
		addView(getDivider());
		// getBookmarksList returns the instance that setBookmarks may already have created, so
		// there is only one list.
		addView(getBookmarksList());

	}

	private void openBookmark(int index)
	{
		PageInfo pageInfo = bookmarksList.getBookmark(index);
		// Page indices are zero-based and the page count is one-based: index 9 in a 9-page
		// document gives 10 > 9, so the bookmark is reported invalid and removed.
		if (pageInfo.getPageIndex() + 1 > pdocument.getDocument().getPageCount())
		{
			ViewUtils.showLongToast(pdocument.getActivity(), getContext().getResources().getString(R.string.invalidbookmark));
			bookmarksList.removeBookmark(index);
		} else
		{

			// The controller takes a one-based page number, so index 9 scrolls to page 10, using
			// the stored width, height and scale.
			pdocument.scrollToPageAt(pageInfo.getPageIndex() + 1, pageInfo.getWidth(), pageInfo.getHeight(), 4, pageInfo.getScale());
			navigationTab.hideSidePanel();
		}

	}

	void saveBookmarkName(Editable text)
	{
		// Empty text leaves the name unchanged; otherwise the name goes to whichever row is
		// selected when the dialog is confirmed.
		if (text != null && text.toString() != null && !text.toString().equals(""))
		{
			bookmarksList.renameBookmark(bookmarksList.getSelectedPosition(), text.toString());
		}
	}

	private void updateEmptyState(PdfDocument document)
	{
		// A null document counts as local, so adding stays enabled and the plain empty message is
		// used.
		boolean isLocal = true;
		if (document != null)
		{
			isLocal = document.getSource().isFileBased();
		}

		// Adding is enabled only for file-based documents; refreshCurrentPage reads this enabled
		// state to decide whether to reload.
		getAddButton().setEnabled(isLocal);

		if (isLocal)
		{
			getEmptyView().setText(getContext().getResources().getString(R.string.nobookmarks));
		} else
		{
			getEmptyView().setText(getContext().getResources().getString(R.string.noboomarksremote));
		}

	}

	private BorderView getDivider()
	{
		if (divider == null)
		{
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(1, getContext()));

			// The divider sits above the button bar, so getButtonBar is built first to supply its
			// id.
			params.addRule(RelativeLayout.ABOVE, getButtonBar().getId());
			divider = new BorderView(getContext());
			divider.setLayoutParams(params);
			// The ABOVE rules of the list and divider refer to views by these fixed ids.
			divider.setId(1414);
			divider.getPaint().setColor(pdocument.getActivity().getResources().getColor(R.color.divider_grey));
		}
		return divider;
	}

	private LinearLayout getButtonBar()
	{
		if (buttonBar == null)
		{
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			buttonBar = new LinearLayout(getContext());
			buttonBar.setLayoutParams(params);
			buttonBar.setGravity(Gravity.CENTER);
			buttonBar.setId(5349);
			buttonBar.addView(getAddButton());
			buttonBar.addView(getEditButton());
			buttonBar.addView(getDeleteButton());
		}
		return buttonBar;
	}

	private ImageButton getAddButton()
	{
		if (addButton == null)
		{
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, ViewUtils.dpToPx(10, getContext()), 0);
			addButton = new ImageButton(getContext());
			addButton.setLayoutParams(params);
			addButton.setImageResource(R.drawable.navpaneadd);

			addButton.setBackgroundDrawable(null);
			addButton.setOnClickListener(this);

		}
		return addButton;
	}

	private ImageButton getEditButton()
	{
		if (editButton == null)
		{
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, ViewUtils.dpToPx(10, getContext()), 0);
			editButton = new ImageButton(getContext());
			editButton.setLayoutParams(params);
			editButton.setImageResource(R.drawable.navpaneedit);
			editButton.setBackgroundDrawable(null);
			editButton.setOnClickListener(this);

		}
		return editButton;
	}

	private ImageButton getDeleteButton()
	{
		if (deleteButton == null)
		{
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			deleteButton = new ImageButton(getContext());
			deleteButton.setLayoutParams(params);
			deleteButton.setImageResource(R.drawable.navpanedelete);
			deleteButton.setBackgroundDrawable(null);
			deleteButton.setOnClickListener(this);

		}
		return deleteButton;
	}

	private void showEditDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		final EditText editText = new EditText(getContext());
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// The box starts with the selected bookmark's text; onClick opens this dialog only when
		// the selection is in range.
		editText.setText(bookmarksList.getSelectedItemText());
		builder.setView(editText);
		builder.setMessage(getResources().getString(R.string.entername) + ": ");

		builder.setTitle(null);
		builder.setIcon(null);

		// Pressing OK and pressing the keyboard action both call saveBookmarkName; the editor
		// action also dismisses the dialog itself.
		BookmarkNameSaver positiveListener = new BookmarkNameSaver(this, editText);

		builder.setPositiveButton(android.R.string.ok, positiveListener);

		AlertDialog dialog = builder.show();
		// The listener is set after show() because it needs the created dialog in order to dismiss
		// it.
		editText.setOnEditorActionListener(new EditActionListener(this, editText, dialog));

		dialog.setCanceledOnTouchOutside(true);

		// Posting defers the keyboard request to a later turn of the UI thread instead of making
		// it while the dialog is being built.
		editText.post(new ShowKeyboardRunnable(this, editText));

	}

	private TextView getEmptyView()
	{

		if (emptyView == null)
		{
			emptyView = new TextView(getContext());
			emptyView.setTextColor(Color.LTGRAY);
			emptyView.setGravity(Gravity.CENTER);
			emptyView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			((LayoutParams) emptyView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
			emptyView.setText(getContext().getResources().getString(R.string.nobookmarks));
			emptyView.setTextSize(20);

		}
		return emptyView;
	}

	/**
	 * Gets the list view holding the bookmarks
	 * 
	 * @return The list view holding the bookmarks
	 * 
	 * 
	 */
	public BookmarksListView getBookmarksList()
	{
		if (bookmarksList == null)
		{
			bookmarksList = new BookmarksListView(getContext(), pdocument);
			bookmarksList.setOnItemClickListener(this);
			bookmarksList.setOnItemLongClickListener(this);

			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// MATCH_PARENT height combined with ABOVE the divider makes the list fill the space
			// from the top of the pane down to the divider.
			params.addRule(RelativeLayout.ABOVE, getDivider().getId());
			bookmarksList.setLayoutParams(params);
		}
		return bookmarksList;
	}

	/**
	 * Load the bookmarks for a document into the list view
	 * 
	 * @param document
	 *            The document to load the bookmarks for. Passing null only
	 *            clears the selection
	 * 
	 * 
	 */
	public void setBookmarks(PdfDocument document)
	{
		// The selection is reset first, even for a null document, so an index from a previous
		// document is not kept.
		clearSelection();

		if (document != null)
		{
			updateEmptyState(document);

			// The message is detached before reloading and re-added below only if the new list is
			// empty, so it is never attached twice.
			if (emptyView != null && emptyView.getParent() != null)
			{
				removeView(emptyView);
			}

			if (document.getSource().isFileBased())
			{
				getBookmarksList().loadBookmarks(document);
			} else
			{
				// Documents that are not file-based pass null to the list instead of the document.
				getBookmarksList().loadBookmarks((PdfDocument) null);
			}

			// A missing adapter counts as an empty list.
			if (bookmarksList.getAdapter() == null || bookmarksList.getAdapter().getCount() == 0)
			{
				addView(getEmptyView());
			}
		}

	}

	/**
	 * Clears the selected bookmark
	 * 
	 * 
	 */
	public void clearSelection()
	{
		if (bookmarksList != null)
		{
			bookmarksList.setSelectedPosition(-1);
		}
	}

	/**
	 * Reloads the bookmarks while the add button is disabled
	 */
	public void refreshCurrentPage()
	{
		// The add button is disabled only for documents that are not file-based, so only those are
		// reloaded; addButton exists once the constructor has built the button bar.
		if (!addButton.isEnabled())
		{
			setBookmarks(pdocument.getDocument());
		}

	}

	@Override
	public void onClick(View v)
	{
		if (v == addButton)
		{
			if (pdocument.getDocument() != null)
			{
				// Adding makes the list non-empty, so the empty message is detached first.
				if (emptyView != null && emptyView.getParent() != null)
				{
					removeView(emptyView);
				}
				// The scroll host reports the page at the current zoom; a null result adds
				// nothing.
				PageInfo info = pdocument.getScrollHost().pageAtPosition(pdocument.getZoom());
				if (info != null)
				{
					bookmarksList.addBookmark(info);
				}

			}
		} else if (v == deleteButton)
		{
			bookmarksList.removeBookmark(bookmarksList.getSelectedPosition());
			// The empty message is re-attached when the last bookmark goes, and only if it is not
			// already attached.
			if (bookmarksList.getCount() == 0 && getEmptyView().getParent() == null)
			{
				addView(getEmptyView());
			}
		} else if (v == editButton)
		{
			// The valid range is 0 to count-1; -1 means that nothing is selected, for example
			// after clearSelection.
			if (bookmarksList.getSelectedPosition() > -1 && bookmarksList.getSelectedPosition() < bookmarksList.getCount())
			{
				showEditDialog();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		bookmarksList.setSelectedPosition(position);
		openBookmark(position);

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// A long press acts exactly like a tap; returning true consumes the event so that no click
		// follows.
		bookmarksList.setSelectedPosition(position);
		openBookmark(position);
		return true;
	}
}
