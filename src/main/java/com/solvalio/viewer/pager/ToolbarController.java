/*
 * Builds the viewer's bottom controls and handles their events. Construction creates a Toolbar, or
 * a ToolbarNotes when notes are enabled, inside a horizontally scrolling container pinned to the
 * bottom of the viewer layout. It also adds a hidden search bar placed directly above that
 * container. The class is the single click, key, editor-action and text-change listener for all of
 * them. Clicks go first to the page, zoom and file buttons, then to the search bar's previous and
 * next buttons, then to annotation tools. It keeps the current SearchTask, so repeated finds for
 * the same query step through its results instead of searching again.
 */
package com.solvalio.viewer.pager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.solvalio.notes.factory.DialogFactory;
import com.solvalio.notes.views.ToolbarNotes;
import com.solvalio.notes.views.tools.CaretTool;
import com.solvalio.notes.views.tools.FreeTextTool;
import com.solvalio.notes.views.tools.HighlightTool;
import com.solvalio.notes.views.tools.InkTool;
import com.solvalio.notes.views.tools.NoteTool;
import com.solvalio.notes.views.tools.PenTool;
import com.solvalio.notes.views.tools.SignatureTool;
import com.solvalio.notes.views.tools.StampTool;
import com.solvalio.notes.views.tools.TextMarkupTool;
import com.solvalio.notes.views.tools.TextTool;
import com.solvalio.viewer.Side;
import com.solvalio.viewer.listeners.ViewCallbacks;
import com.solvalio.viewer.search.ProgressSearchTask;
import com.solvalio.viewer.search.SearchDirection;
import com.solvalio.viewer.search.SearchTask;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.viewer.views.Toolbar;
import com.solvalio.viewer.views.custombuttons.QImageButton;

/**
 * The controller for the view's buttons. Internal use.
 */
public class ToolbarController implements TextWatcher, View.OnClickListener, OnKeyListener, OnEditorActionListener,
		ViewCallbacks {
	/**
	 * Source of the host, activity, document, layout and scroll host used throughout.
	 */
	protected PdfViewerController viewer;

	/**
	 * Hidden until toggleSearchBar shows it; isSearchBarVisible reports its visibility.
	 */
	protected LinearLayout searchBar;
	/**
	 * Horizontally scrolling wrapper around toolbar; the search bar is laid out above it by id.
	 */
	protected FrameLayout searchContainer;
	/**
	 * Null when no search has run or after resetSearch or closeSearch; findNext and findPrevious
	 * compare its query with the field text.
	 */
	private SearchTask searchTask;
	private EditText searchField;

	private QImageButton prevButton;
	private QImageButton nextButton;
	/**
	 * The annotation tool button currently selected, or null.
	 */
	protected View activeButton;
	/**
	 * A ToolbarNotes whenever notes are enabled; every cast to ToolbarNotes here depends on that.
	 */
	protected Toolbar toolbar;
	private Side toolbarPosition;

	public ToolbarController(PdfViewerController viewer) {
		// Set before bindListeners because createToolbar reads it while the views are built.
		toolbarPosition = Side.BOTTOM;
		this.viewer = viewer;
		// After this call the toolbar, container, search bar and their listeners all exist.
		bindListeners();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// An empty query disables previous and next so neither can search for nothing; any text
		// enables both.
		if (s.toString().equals("")) {
			nextButton.setEnabled(false);
			prevButton.setEnabled(false);
		} else {
			nextButton.setEnabled(true);
			prevButton.setEnabled(true);
		}
	}

	protected void bindListeners() {
		// Views must exist before listeners are attached, so initToolbar runs first.
		initToolbar();
		getSearchField().setOnEditorActionListener(this);
		getSearchField().setOnKeyListener(this);
		getSearchField().addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Only deselects the highlighted tool button; the tool configured on the host is not released
	 * here.
	 */
	public void clearActiveButton() {
		if (activeButton != null) {
			activeButton.setSelected(false);
			activeButton = null;
		}
	}

	/**
	 * Must run after the container exists, because the bar is anchored above it by the container's
	 * id.
	 */
	protected void createSearchBar() {
		prevButton = new QImageButton(viewer.getHost().getContext(), "tsprev");
		prevButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				0f));
		nextButton = new QImageButton(viewer.getHost().getContext(), "tsnext");
		nextButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				0f));
		searchField = new EditText(viewer.getHost().getContext());
		// Weight 1 on the field and 0 on the buttons lets the field take all the width the buttons
		// leave.
		searchField.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1f));
		searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchField.setSingleLine(true);
		searchBar = new LinearLayout(viewer.getHost().getContext());
		searchBar.setGravity(Gravity.CENTER);
		// Alpha 90 of 255 gives a translucent black background, the same as the toolbar container.
		searchBar.setBackgroundColor(Color.argb(90, 0, 0, 0));
		searchBar.setVisibility(View.GONE);
		searchBar.addView(searchField);
		searchBar.addView(prevButton);
		searchBar.addView(nextButton);

		android.widget.RelativeLayout.LayoutParams relParams = new android.widget.RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Keeps the bar directly above the toolbar container in the RelativeLayout.
		relParams.addRule(RelativeLayout.ABOVE, searchContainer.getId());
		searchBar.setLayoutParams(relParams);
		viewer.getViewerLayout().addView(searchBar);

		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	/**
	 * Requires toolbar to be created first, since it is added as the container's only child.
	 */
	private HorizontalScrollView createScrollContainer() {
		HorizontalScrollView container = new HorizontalScrollView(viewer.getHost().getContext());
		// fillViewport stretches the toolbar to full width when it is narrower than the screen; a
		// wider toolbar scrolls, with 50 dp fading edges and no scrollbar.
		container.setFillViewport(true);
		container.setBackgroundColor(Color.argb(90, 0, 0, 0));
		container.setHorizontalScrollBarEnabled(false);
		container.addView(toolbar);
		container.setFadingEdgeLength(ViewUtils.dpToPx(50, viewer.getHost().getContext()));
		return container;
	}

	protected Toolbar createToolbar() {
		return viewer.isNotesEnabled() ? (new ToolbarNotes(viewer.getHost().getContext(), toolbarPosition))
				: (new Toolbar(viewer.getHost().getContext(), toolbarPosition));
	}

	public void enableNavigation() {
		toolbar.getZoomInButton().setEnabled(true);
		toolbar.getZoomOutButton().setEnabled(true);
	}

	public void findNext() {
		String newQuery = getSearchField().getText().toString();
		// A new task starts when none exists or the field text differs from its query; otherwise
		// the existing results are stepped. Example: after searching "cat", editing the field to
		// "cats" starts a new forward search.
		if (searchTask == null || !newQuery.equals(searchTask.getQuery())) {
			startSearch(SearchDirection.FORWARD);
		} else {
			searchTask.selectNext();
		}
	}

	public void findPrevious() {
		String newQuery = getSearchField().getText().toString();
		// Same rule as findNext, but a fresh search runs backward.
		if (searchTask == null || !newQuery.equals(searchTask.getQuery())) {
			startSearch(SearchDirection.BACKWARD);
		} else {
			searchTask.selectPrevious();
		}
	}

	public void goToNextPage() {
		// Pages are 1-based here: on the last page, for example page 5 of 5, the check fails and
		// nothing happens.
		if (viewer.getDocument() != null && viewer.getCurrentPage() < viewer.getDocument().getPageCount()) {
			// Any running scroll is stopped before the jump.
			viewer.getScrollHost().getScrollView().stopScroll();
			viewer.getScrollHost().goToPage(viewer.getCurrentPage() + 1);
		}
	}

	public void goToPreviousPage() {
		// Pages are counted from 1, so on the first page this does nothing.
		if (viewer.getDocument() != null && viewer.getCurrentPage() > 1) {
			viewer.getScrollHost().getScrollView().stopScroll();
			viewer.getScrollHost().goToPage(viewer.getCurrentPage() - 1);
		}
	}

	protected boolean handleNotesTool(View v) {
		// Only ImageButtons can be tool buttons; other views fall through and return false.
		if (v instanceof ImageButton) {
			// Tapping the selected tool again releases the tool and deselects the button, acting
			// as an off switch.
			if (v.isSelected()) {
				((DialogFactory) viewer.getHost()).release();
				((ImageButton) v).setSelected(false);
				return true;
			} else if (!ViewUtils.canModifyAnnotations(viewer.getDocument())) {
				ViewUtils.showNoAnnotationMessage(viewer.getActivity());
				return true;
			}

			// Each tool button releases the current tool, becomes the active button and makes its
			// tool the active one for the page.
			if (v.equals(((ToolbarNotes) toolbar).getNoteButton())) {
				((DialogFactory) viewer.getHost()).release();
				activeButton = v;
				v.setSelected(true);

				((DialogFactory) viewer.getHost()).configureTool(new NoteTool(viewer.getActivity()));
				return true;
			}

			if (v.equals(((ToolbarNotes) toolbar).getHighlightButton())) {
				((DialogFactory) viewer.getHost()).release();
				activeButton = v;
				v.setSelected(true);

				((DialogFactory) viewer.getHost()).configureTool(new HighlightTool(viewer.getActivity()));
				return true;
			}

			if (v.equals(((ToolbarNotes) toolbar).getTextButton())) {
				((DialogFactory) viewer.getHost()).release();
				activeButton = v;
				v.setSelected(true);

				((DialogFactory) viewer.getHost()).configureTool(new TextTool(viewer.getActivity()));
				return true;
			}

			if (v.equals(((ToolbarNotes) toolbar).getInkButton())) {
				((DialogFactory) viewer.getHost()).release();
				activeButton = v;
				v.setSelected(true);

				((DialogFactory) viewer.getHost()).configureTool(new InkTool(viewer.getActivity()));
				return true;
			}

			if (v.equals(((ToolbarNotes) toolbar).getStampButton())) {
				((DialogFactory) viewer.getHost()).release();
				activeButton = v;
				v.setSelected(true);

				((DialogFactory) viewer.getHost()).configureTool(new StampTool(viewer.getActivity()));
				return true;
			}

			if (v.equals(((ToolbarNotes) toolbar).getFreeTextButton())) {
				((DialogFactory) viewer.getHost()).release();
				activeButton = v;
				v.setSelected(true);

				((DialogFactory) viewer.getHost()).configureTool(new FreeTextTool(viewer.getActivity()));
				return true;
			}

			if (v.equals(((ToolbarNotes) toolbar).getCaretButton())) {
				((DialogFactory) viewer.getHost()).release();
				activeButton = v;
				v.setSelected(true);

				((DialogFactory) viewer.getHost()).configureTool(new CaretTool(viewer.getActivity()));
				return true;
			}

			if (v.equals(((ToolbarNotes) toolbar).getPenButton())) {
				((DialogFactory) viewer.getHost()).release();
				activeButton = v;
				v.setSelected(true);

				((DialogFactory) viewer.getHost()).configureTool(new PenTool(viewer.getActivity()));
				return true;
			}

			// The three text-markup buttons share TextMarkupTool and differ only in the markup
			// name passed to it.
			if (v.equals(((ToolbarNotes) toolbar).getTextHighlightButton())) {
				((DialogFactory) viewer.getHost()).release();
				activeButton = v;
				v.setSelected(true);

				((DialogFactory) viewer.getHost()).configureTool(new TextMarkupTool(viewer.getActivity(), "Highlight"));
				return true;
			}

			if (v.equals(((ToolbarNotes) toolbar).getUnderlineButton())) {
				((DialogFactory) viewer.getHost()).release();
				activeButton = v;
				v.setSelected(true);

				((DialogFactory) viewer.getHost()).configureTool(new TextMarkupTool(viewer.getActivity(), "Underline"));
				return true;
			}

			if (v.equals(((ToolbarNotes) toolbar).getStrikeOutButton())) {
				((DialogFactory) viewer.getHost()).release();
				activeButton = v;
				v.setSelected(true);

				((DialogFactory) viewer.getHost()).configureTool(new TextMarkupTool(viewer.getActivity(), "StrikeOut"));
				return true;
			}

			if (v.equals(((ToolbarNotes) toolbar).getSignatureButton())) {
				((DialogFactory) viewer.getHost()).release();
				activeButton = v;
				v.setSelected(true);

				((DialogFactory) viewer.getHost()).configureTool(new SignatureTool(viewer.getActivity()));
				return true;
			}

			// The extra tool releases the current tool but does not become activeButton or select
			// itself.
			if (v.equals(((ToolbarNotes) toolbar).getExtraToolButton())) {
				((DialogFactory) viewer.getHost()).release();
				onExtraToolClicked(v);
				return true;
			}

		}

		// Not a known tool button, so onClick has nothing else to try.
		return false;
	}

	/**
	 * Returns true if v is one of the general buttons; the two chains are independent, so a match
	 * in the first does not skip the second.
	 */
	protected boolean handleToolbarClick(View v) {
		boolean handled = false;
		if (v.equals(toolbar.getFolderButton())) {
			viewer.getHost().reset();
			handled = true;
		} else if (v.equals(toolbar.getFindButton())) {
			viewer.getHost().hideMenu();
			handled = true;
		}

		if (v.equals(toolbar.getZoomInButton())) {
			viewer.getHost().scrollTo((PointF) null);
			handled = true;
		} else if (v.equals(toolbar.getZoomOutButton())) {
			viewer.getHost().zoomAt(null);
			handled = true;
		} else if (v.equals(toolbar.getPageLabel())) {
			viewer.getHost().enterPage();
			handled = true;
		} else if (v.equals(toolbar.getPrevButton())) {
			goToPreviousPage();
			handled = true;
		} else if (v.equals(toolbar.getNextButton())) {
			goToNextPage();
			handled = true;
		} else if (viewer.isNotesEnabled() && v.equals(((ToolbarNotes) toolbar).getNewDocumentButton())) {
			viewer.openBlankDocument();
			handled = true;
		} else if (viewer.isNotesEnabled() && v.equals(((ToolbarNotes) toolbar).getSaveButton())) {
			viewer.confirmSave();
			handled = true;
		}

		return handled;
	}

	@Override
	public void onClick(View v) {
		// Order: general toolbar buttons first, then the search bar's previous and next, then
		// annotation tools only when notes are enabled.
		if (!handleToolbarClick(v)) {
			if (v.equals(nextButton)) {
				findNext();
			} else if (v.equals(prevButton)) {
				findPrevious();
			} else {
				if (viewer.isNotesEnabled()) {
					handleNotesTool(v);
				}
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The keyboard's search action always starts a fresh forward search, even for an unchanged
		// query, unlike findNext.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			startSearch(SearchDirection.FORWARD);
			return true;
		}
		return false;
	}

	private void onExtraToolClicked(View v) {

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the Enter key-down starts a search and is consumed; key-up and other keys return
		// false and reach the field.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			startSearch(SearchDirection.FORWARD);
			return true;
		}
		return false;
	}

	@Override
	public void onReset() {
		// Clears the search, then hides the bar if it is showing; toggleSearchBar also deselects
		// the find button.
		resetSearch();
		if (isSearchBarVisible()) {
			toggleSearchBar();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	protected void initToolbar() {
		// initViews creates the buttons that this method and setToolbarListeners attach to, so it
		// must run first.
		initViews();
		setToolbarListeners();
		if (viewer.isNotesEnabled()) {
			((ToolbarNotes) toolbar).getNoteButton().setOnClickListener(this);
			((ToolbarNotes) toolbar).getHighlightButton().setOnClickListener(this);
			((ToolbarNotes) toolbar).getTextButton().setOnClickListener(this);
			((ToolbarNotes) toolbar).getInkButton().setOnClickListener(this);
			((ToolbarNotes) toolbar).getStampButton().setOnClickListener(this);
			((ToolbarNotes) toolbar).getFreeTextButton().setOnClickListener(this);
			((ToolbarNotes) toolbar).getCaretButton().setOnClickListener(this);
			((ToolbarNotes) toolbar).getPenButton().setOnClickListener(this);
			((ToolbarNotes) toolbar).getTextHighlightButton().setOnClickListener(this);
			((ToolbarNotes) toolbar).getStrikeOutButton().setOnClickListener(this);
			((ToolbarNotes) toolbar).getUnderlineButton().setOnClickListener(this);
			((ToolbarNotes) toolbar).getSignatureButton().setOnClickListener(this);
			((ToolbarNotes) toolbar).getExtraToolButton().setOnClickListener(this);
		}
	}

	protected void initViews() {
		toolbar = createToolbar();
		// Toolbar comes before the container that wraps it, and the container before the search
		// bar that is anchored to its id.
		searchContainer = createScrollContainer();

		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(0, ViewUtils.dpToPx(5, viewer.getHost().getContext()), 0, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// A fixed id lets the search bar's ABOVE rule refer to this container.
		searchContainer.setId(10252005);
		searchContainer.setLayoutParams(params);
		viewer.getViewerLayout().addView(searchContainer);
		createSearchBar();
	}

	public boolean isSearchBarVisible() {
		return (searchBar.getVisibility() == View.VISIBLE);
	}

	@Override
	public void setZoom(float zoom) {
	}

	protected void setToolbarListeners() {
		toolbar.getFolderButton().setOnClickListener(this);
		toolbar.getFindButton().setOnClickListener(this);
		toolbar.getZoomInButton().setOnClickListener(this);
		toolbar.getZoomOutButton().setOnClickListener(this);
		toolbar.getPrevButton().setOnClickListener(this);
		toolbar.getNextButton().setOnClickListener(this);
		toolbar.getPageLabel().setOnClickListener(this);
		// Notes-only buttons exist only on ToolbarNotes, hence the guard.
		if (viewer.isNotesEnabled()) {
			((ToolbarNotes) toolbar).getNewDocumentButton().setOnClickListener(this);
			((ToolbarNotes) toolbar).getSaveButton().setOnClickListener(this);
		}
	}

	@Override
	public void showMessage(String msg) {
	}

	private void startSearch(SearchDirection dir) {
		// With no document nothing happens and the previous task stays. Otherwise the old task
		// refreshes its highlights, the keyboard is hidden and a ProgressSearchTask is started for
		// the current text, given searchBar.
		if (viewer.getDocument() != null) {
			if (searchTask != null) {
				searchTask.refreshHighlights();
			}

			InputMethodManager inputManager = (InputMethodManager) viewer.getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);

			inputManager.hideSoftInputFromWindow(getSearchField().getWindowToken(), 0);

			searchTask = new ProgressSearchTask(viewer, getSearchField().getText().toString(), dir, searchBar);
			searchTask.start();
		}
	}

	public void toggleSearchBar() {
		// The find button's selected state is flipped first, so it tracks the bar being shown or
		// hidden.
		toolbar.getFindButton().setSelected(!toolbar.getFindButton().isSelected());

		if (isSearchBarVisible()) {
			// Hiding also hides the keyboard, disables previous and next, and drops the search.
			searchBar.setVisibility(View.GONE);
			((InputMethodManager) viewer.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(getSearchField().getWindowToken(), 0);
			nextButton.setEnabled(false);
			prevButton.setEnabled(false);
			resetSearch();
		} else {
			// Clearing the text fires afterTextChanged, which keeps previous and next disabled
			// until something is typed.
			getSearchField().setText("");
			searchBar.setVisibility(View.VISIBLE);
			getSearchField().requestFocus();
			InputMethodManager mgr = (InputMethodManager) viewer.getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(getSearchField(), 0, null);
		}
	}

	public void resetSearch() {
		// Highlights are refreshed only if the task searched the document still open; after a
		// document change the old task is dropped without touching the new document.
		if (searchTask != null && searchTask.getDocument() == viewer.getDocument()) {
			searchTask.refreshHighlights();
		}

		searchTask = null;

		// Null checks allow this to be called before createSearchBar has run; setText here also
		// fires afterTextChanged.
		if (getSearchField() != null) {
			getSearchField().setText("");
		}
		if (nextButton != null) {
			nextButton.setEnabled(false);
			prevButton.setEnabled(false);
		}
	}

	protected EditText getSearchField() {
		return searchField;
	}

	public Toolbar getToolbar() {
		return toolbar;
	}

	public void toggleToolbar() {
		// Only the container's visibility flips; the search bar is not changed.
		if (searchContainer.getVisibility() == View.VISIBLE) {
			searchContainer.setVisibility(View.GONE);
		} else {
			searchContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Always BOTTOM: the private field is assigned only in the constructor.
	 */
	public Side getToolbarPosition() {
		return toolbarPosition;
	}

	public TextView getPageLabel() {
		return getToolbar().getPageLabel();
	}

	/**
	 * Cancels and drops the running task, but unlike resetSearch it neither refreshes highlights
	 * nor clears the field or the button states.
	 */
	public void closeSearch() {
		if (searchTask != null) {
			searchTask.cancel();
			searchTask = null;
		}
	}

}
