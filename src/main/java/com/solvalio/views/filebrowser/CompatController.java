/*
 * Keeps a hand-built title bar, for windows without the platform action bar, in step with the
 * browser's mode and checked files. attach asks for a custom title window feature. syncSelection
 * later installs the layout, finds the tool buttons and spinner, and calls refresh. refresh swaps
 * the spinner for a selection bar while files are checked and sets which tools are visible.
 * Spinner picks and tool clicks come back through onMenuItemSelected and onClick, which change the
 * activity's mode or call the file list's adapter.
 */
package com.solvalio.views.filebrowser;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvalio.activities.viewer.FileBrowserActivity;
import com.solvalio.activities.viewer.R;
import com.solvalio.views.LegacySpinner;

import java.util.List;

public class CompatController extends ViewController implements View.OnClickListener, com.solvalio.viewer.actionbar.menu.ItemClickListener {
	/**
	 * Root of the custom title layout, set in syncSelection; refresh does nothing while it is
	 * still null.
	 */
	protected ViewGroup actionBar;
	
    private ImageButton upButton, deleteButton, renameButton, homeButton, doneButton;
	
    /**
     * Drop-down of sources; its labels array follows the order of sources, so a source's index in
     * sources is also its label's index.
     */
    private LegacySpinner spinner;
    private String[] labels;
    
    private TextView selectedCount;
    /**
     * Built on first need by getSelectionBar and then reused, so selectedCount and selectedSuffix
     * are null until files are first checked.
     */
    private ViewGroup selectionBar;
    private String selectedSuffix;
    
	public CompatController(FileBrowserActivity activity, List<FileSourceType> sources) {
		super(activity, sources);
	}
	
	/**
	 * Retrieve the view used for the action bar when some file are selected
	 */
	private ViewGroup getSelectionBar() {
		// Inflating only once keeps one selection bar, so refresh can use getParent to tell
		// whether it is already shown.
		if (null == selectionBar) {
			LayoutInflater li = activity.getLayoutInflater();
			selectionBar = (ViewGroup)li.inflate(R.layout.actionbar_listcontext, null);
	        doneButton = (ImageButton)selectionBar.findViewById(R.id.done);
	        doneButton.setOnClickListener(this);
	        selectedCount = (TextView)selectionBar.findViewById(android.R.id.text1);
	        selectedSuffix = activity.getResources().getString(R.string.selected);
		}
		return selectionBar;
	}

	@Override
	public void refresh() {
		FileSourceType type = activity.getCurrentMode();
		// refresh can run before syncSelection has found the title views, or before the adapter
		// exists; the guard skips the update until both are ready.
		if (null != type && null != activity.getAdapter() && null != actionBar) {
			int selectedItems = activity.getAdapter().getCheckedCount();
			int upState = View.GONE;
			int deleteState = View.GONE;
			int renameState = View.GONE;
			int homeState = View.GONE;
					
			if (selectedItems > 0) {
				// show the selection bar
				ViewGroup sBar = getSelectionBar();
				// A parentless selection bar is not in the title yet: the anchor view is taken out
				// and the selection bar goes in at position 0, where the anchor was.
				if (null == sBar.getParent()) {
					// remove the initial action bar and show the selection one
					actionBar.removeView(getAnchorView());
					actionBar.addView(sBar, 0);
				}
				selectedCount.setText(selectedItems + " " + selectedSuffix);
				deleteState = View.VISIBLE;
				if (selectedItems == 1)
					renameState = View.VISIBLE;
			} else {	
				// put the initial action bar back
				if (actionBar.getChildAt(0) instanceof RelativeLayout) {
					actionBar.removeViewAt(0);
					actionBar.addView(getAnchorView(), 0);
				}
				if (isCloudSource(type)) {
					// show the folder tools
					upState = View.VISIBLE;
					homeState = View.VISIBLE;
				}
			}
			// Each tool starts as GONE, so only the tools picked above show; for example two
			// checked files show only delete.
			upButton.setVisibility(upState);
			deleteButton.setVisibility(deleteState);
			renameButton.setVisibility(renameState);
			homeButton.setVisibility(homeState);
		}
	}

	@Override
	public void select(FileSourceType type) {
		// The mode changes before the label. If type is not in sources, indexOf gives -1 and the
		// array access throws.
		activity.setMode(type);
		spinner.setText(labels[sources.indexOf(type)]);
	}

	@Override
	public void setSources(List<FileSourceType> sources) {
		this.sources = sources;
		labels = buildLabels();
		spinner.setItems(labels, false);
		// If the current mode is no longer offered, the activity falls back to browsing.
		if (!sources.contains(activity.getCurrentMode()))
			activity.showBrowseMode();
	}

	@Override
	public boolean createMenu(Menu menu) {
		activity.getMenuInflater().inflate(R.menu.filebrowsermenu, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item, int position) {
		// position is an index into sources, matching the label order given to the spinner by
		// buildLabels.
		FileSourceType type = sources.get(position);
		if (null != type && type != activity.getCurrentMode())
			select(type);
		return true;
	}
	
	@Override
    public void attach() {
		// Window features must be requested before the activity's content is set, so this must run
		// earlier than syncSelection.
		activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}

	@Override
	public void syncSelection() {
		final Window window = activity.getWindow();
		// Installs the custom title layout; every later lookup below relies on it being in the
		// window.
		window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, getLayoutId());
	
		actionBar = (ViewGroup)activity.findViewById(R.id.actionbar_compat);
		
		// find the tool buttons
        upButton = (ImageButton)actionBar.findViewById(R.id.up);
        deleteButton = (ImageButton)actionBar.findViewById(R.id.actionbardelete);
        homeButton = (ImageButton)actionBar.findViewById(R.id.actionbarhome);
        renameButton = (ImageButton)actionBar.findViewById(R.id.actionbarrename);

        upButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        renameButton.setOnClickListener(this);
        
        // get the initial spinner
        bindSpinner();
        refresh();
	}
	
	protected void bindSpinner() {
        spinner = (LegacySpinner)actionBar.findViewById(R.id.spinner);
        labels = buildLabels();
        spinner.setSelectionListener(this);
        spinner.setItems(labels);
        // The spinner starts on the default mode's label; a default mode missing from sources
        // makes the index -1 and throws.
        spinner.setText(labels[sources.indexOf(activity.getDefaultMode())]);		
	}
	
	protected int getLayoutId() {
		return R.layout.actionbar_compat_rel;
	}

	/**
	 * The view that the selection bar stands in for while files are checked; subclasses return a
	 * different one.
	 */
	protected View getAnchorView() {
		return spinner;
	}
	
	// handles the tools: up, delete, rename, home
	// and the done button for the selection view
	@Override
	public void onClick(View view) {
		// Each tool branch casts the list's adapter to BrowserEntryAdapter, so the list must hold
		// one; the done button from the selection bar unchecks every file.
		if (view == upButton) {
			((BrowserEntryAdapter)activity.getFileList().getAdapter()).goUp();
		} else if (view == deleteButton) {
			((BrowserEntryAdapter)activity.getFileList().getAdapter()).onPause();
		} else if (view == renameButton) {
			((BrowserEntryAdapter)activity.getFileList().getAdapter()).onResume();
		} else if (view == homeButton) {
			((BrowserEntryAdapter)activity.getFileList().getAdapter()).refresh();
		} else if (view == doneButton) {
			((BrowserEntryAdapter)activity.getFileList().getAdapter()).uncheckAll();
		}
	}
}
