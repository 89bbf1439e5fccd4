package com.solvalio.views;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvalio.activities.viewer.R;
import com.solvalio.search.SearchTask;
import com.solvalio.viewer.pager.PdfViewerController;
import com.solvalio.viewer.search.SearchDirection;
import com.solvalio.viewer.search.SearchHighlight;
import com.solvalio.viewer.search.ViewUtils;

import java.util.Vector;

/**
 * 
 * A view that lets users specify a search string, runs a search and lists the
 * results. When the user taps on a result, it is shown in the viewer.
 * 
 * 
 */
public class SearchPane implements AdapterView.OnItemClickListener, View.OnKeyListener, TextView.OnEditorActionListener, View.OnClickListener
{

	/**
	 * Not a View itself; getView returns the inflated container that holds all its widgets.
	 */
	private SearchTask searchTask;
	private NavigationTab navigationTab;
	private SearchListView resultsList;
	LinearLayout container;
	private ProgressBar progressBar;
	private Button cancelButton;

	private PdfViewerController document;
	EditText queryEdit;

	/**
	 * Creates a SearchPane instance
	 * 
	 * @param navigationTab
	 *            The NavigationTab whose side panel is hidden when a result
	 *            is opened
	 * @param pdocument
	 *            The PdfViewerController to manage the view
	 * 
	 */
	public SearchPane(NavigationTab navigationTab, PdfViewerController pdocument)
	{
		super();
		this.navigationTab = navigationTab;
		this.document = pdocument;

		// Inflated with no parent; whoever calls getView adds the container.
		container = (LinearLayout) pdocument.getActivity().getLayoutInflater().inflate(R.layout.searchpane, null);

		queryEdit = (EditText) container.findViewById(R.id.edittext);
		progressBar = (ProgressBar) container.findViewById(R.id.progress);
		cancelButton = (Button) container.findViewById(R.id.cancel);
		resultsList = (SearchListView) container.findViewById(R.id.list);
		queryEdit.setOnKeyListener(this);
		queryEdit.setOnEditorActionListener(this);
		cancelButton.setOnClickListener(this);

		// INVISIBLE rather than GONE keeps the layout from shifting when a search starts.
		progressBar.setVisibility(ProgressBar.INVISIBLE);

		resultsList.setOnItemClickListener(this);

	}

	private void openResult(SearchHighlight result)
	{
		searchTask.showResult(result);
		navigationTab.hideSidePanel();
	}

	private void startSearch()
	{
		// Any running search is cancelled first, even when no new search is started.
		if (searchTask != null)
		{
			searchTask.cancel();
		}

		if (document.getDocument() != null)
		{

			String query = queryEdit.getText().toString();

			if (!ViewUtils.isBlank(query))
			{
				progressBar.setVisibility(ProgressBar.VISIBLE);

				searchTask = new SearchTask(document, query, SearchDirection.FORWARD, this);
				searchTask.start();

				InputMethodManager imm = (InputMethodManager) document.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard so the results list is visible.
				imm.hideSoftInputFromWindow(queryEdit.getWindowToken(), 0);

			}
		}
	}

	/**
	 * 
	 * Gets the root view for this pane
	 * 
	 * @return The root view for this pane
	 * 
	 */
	public View getView()
	{
		// Returns the inflated layout, not a new view.
		return container;
	}

	/**
	 * Gets the list displaying the results
	 * 
	 * @return The list displaying the results
	 * 
	 */
	public SearchListView getResultsList()
	{
		return resultsList;
	}

	/**
	 * Hides the progress spinner
	 * 
	 * 
	 */
	public void hideProgress()
	{
		progressBar.setVisibility(ProgressBar.INVISIBLE);
	}

	/**
	 * Clears any previous search results
	 * 
	 * 
	 */
	public void clearSearch()
	{
		clearSelection();

		if (searchTask != null)
		{
			searchTask.cancel();
		}
		// The task is nulled only here, where the results are emptied too.
		searchTask = null;

		progressBar.setVisibility(ProgressBar.INVISIBLE);

		queryEdit.setText("");
		resultsList.setResults(new Vector<SearchHighlight>());
	}

	/**
	 * Clears the selected search result
	 * 
	 * 
	 */
	public void clearSelection()
	{
		if (resultsList != null)
		{
			resultsList.setSelectedPosition(-1);
		}
	}

	/**
	 * 
	 * Sets focus to the edit box and raises the keyboard
	 * 
	 * 
	 * 
	 * 
	 */
	public void focusQuery()
	{
		// Posted so focus and the keyboard request run after the pane is on screen.
		queryEdit.post(new FocusQueryRunnable(this));
	}

	@Override
	public void onClick(View v)
	{
		if (v == cancelButton)
		{
			clearSearch();
		}

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// Handles the keyboard's search action. It is consumed even for a blank query, which does
		// nothing.
		if (v == queryEdit && actionId == EditorInfo.IME_ACTION_SEARCH)
		{

			if (!ViewUtils.isBlank(queryEdit.getText().toString()))
			{
				startSearch();
			}
			return true;
		} else
		{
			return false;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		openResult((SearchHighlight) resultsList.getItemAtPosition(position));
		// The row is opened before it is marked as selected.
		resultsList.setSelectedPosition(position);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// Only the key-down of Enter starts a search, so one press runs one search; the key-up
		// falls through.
		if (v == queryEdit && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
		{
			if (!ViewUtils.isBlank(queryEdit.getText().toString()))
			{
				startSearch();

			}
			return true;

		}
		return false;
	}
}
