/*
 * Lets the user pick a file from local storage, favorites, recent files, Dropbox or Google Drive,
 * and returns the choice to the caller. A ViewController, chosen by platform level and screen
 * size, drives source selection and menus. The current mode decides which BrowserEntryAdapter the
 * FileListView uses; setMode swaps adapters and, for the two cloud sources, first runs a sign-in.
 * Path crumbs, row buttons and menu items are routed back here and forwarded to the current
 * adapter. finishWithResult records the mode and the recent file in AppSettings before finishing
 * with RESULT_OK.
 */
package com.solvalio.activities.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.services.drive.Drive;
import com.solvalio.cloud.DriveAuthHelper;
import com.solvalio.cloud.DropboxAuthHelper;
import com.solvalio.views.CheckableImageView;
import com.solvalio.views.filebrowser.ActionBarController;
import com.solvalio.views.filebrowser.CompatController;
import com.solvalio.views.filebrowser.DirectoryAdapter;
import com.solvalio.views.filebrowser.DriveFileBrowser;
import com.solvalio.views.filebrowser.DropboxFileBrowser;
import com.solvalio.views.filebrowser.FavoritesAdapter;
import com.solvalio.views.filebrowser.FileBrowserAdapter;
import com.solvalio.views.filebrowser.BrowserEntryAdapter;
import com.solvalio.views.filebrowser.FileListView;
import com.solvalio.views.filebrowser.FileSourceType;
import com.solvalio.views.filebrowser.RecentFileAdapter;
import com.solvalio.views.filebrowser.TabletCompatController;
import com.solvalio.views.filebrowser.TabletListController;
import com.solvalio.views.filebrowser.ViewController;
import com.solvalio.views.filebrowser.entries.BrowserEntry;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.settings.AppSettings;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileBrowserActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Created in createBrowserHelper before any layout exists; attach runs before setContentView,
	 * and attachView runs only on tablets.
	 */
	protected ViewController mBrowserHelper;
	protected FileListView fileList;
	
	LinearLayout pathLayout;
	HorizontalScrollView pathScroller;
	
	/**
	 * The source last passed to setMode; finishWithResult saves it as the default.
	 */
	protected FileSourceType currentMode;
	
	/**
	 * Folder the Browse adapter opens; stays null until setPath runs, setMode leaves a
	 * DirectoryAdapter, or getDefaultPath loads it from AppSettings.
	 */
	protected String currentPath = null;	
	/**
	 * Marks Dropbox paths so getDisplayPath does not canonicalize them against the local
	 * filesystem.
	 */
	public static String dropboxPrefix = "dropbox:";
	public static String drivePrefix = "drive:";
	/**
	 * Intent extra key under which finishWithResult stores the caller's additional data.
	 */
	public static String additionalDataKey = "additional";
	
	static LinearLayout.LayoutParams dividerParams;
	static int dividerWidth;	
	
	/**
	 * -1 marks both sizes as not yet computed; createEntryView fills them on first use.
	 */
	int paddingPx = -1;
	int minRowHeight = -1;
	
	// tablet stuff
	Paint fillPaint;
	Path separatorPath;
	Path separatorEdgePath;
	
	private ImageView editButton;
	
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // The helper must exist before attach, and attach runs before the content view is set.
        createBrowserHelper();
        mBrowserHelper.attach();
        
        // The side panel and edit button exist only in the tablet layouts, so they are wired up
        // only here.
        if (ViewUtils.isTablet(this))
        {
        	setContentView(getLayoutResId(true));        
		    editButton = (ImageView) findViewById(R.id.edit);
		    editButton.setOnClickListener(this);
		    mBrowserHelper.attachView(findViewById(R.id.sidePanel));
        }
        else
        {
        	setContentView(getLayoutResId(false));
        }
        
        
		pathScroller = (HorizontalScrollView)findViewById(R.id.filebrowserPathScroller);
		pathLayout = (LinearLayout)findViewById(R.id.filebrowserPath);
		fileList = (FileListView)findViewById(R.id.filebrowserList);
		
		fileList.setOnItemClickListener(this);
		fileList.setOnItemLongClickListener(this);
		fileList.setFastScrollEnabled(true);
		
		// Runs last because setMode reads and replaces the adapter of fileList, which is looked up
		// just above.
		setMode(getDefaultMode());
		
    }
	
	/**
	 * Tablets get one of two layouts by platform level, and phones always get the same one;
	 * subclasses can override this to supply their own.
	 */
	protected int getLayoutResId(boolean isTablet)
	{
		if (isTablet)
		{
			return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? R.layout.filebrowser_tablet : R.layout.filebrowser_tablet_legacy;
		}
		
		return R.layout.filebrowser;
	}

	/**
	 * Factory hooks so subclasses can supply other cloud adapters.
	 */
	protected BrowserEntryAdapter createDropboxAdapter (DropboxAPI<AndroidAuthSession> dbApi)
	{
		return new DropboxFileBrowser(this, dbApi);
	}
	
	protected BrowserEntryAdapter createDriveAdapter (Drive dbApi)
	{
		return new DriveFileBrowser(this, dbApi);
	}
	
	
	
	/**
	 * Chooses one of four controllers: action-bar based ones from Honeycomb on and compat ones
	 * below, each split into tablet and phone variants; all of them get the same mode list.
	 */
	protected void createBrowserHelper ()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			if (ViewUtils.isTablet(this))
			{
				mBrowserHelper = new TabletListController(this, getAvailableModes());
			}
			else
			{
				mBrowserHelper = new ActionBarController(this, getAvailableModes());
			}
		}
		else
		{
			if (ViewUtils.isTablet(this))
			{
				mBrowserHelper = new TabletCompatController(this, getAvailableModes());
			}
			else
			{
				mBrowserHelper = new CompatController(this, getAvailableModes());
			}
		}
	}
	
	
	protected void setFileBrowserMode (FileSourceType mode)
	{
		AppSettings.fileBrowserMode = mode;
	}
	
	
	/**
	 * Stores the path and asks the controller to select Browse; the path is used when a Browse
	 * adapter is next built from getDefaultPath.
	 */
	public void setPath (String path)
	{
		currentPath = path;
		
		showBrowseMode();
	}
	
	
	/**
	 * Only the action, a fixed mode extra of 0 and the optional additional data go into the result
	 * intent; the path itself goes only into the recent-file list.
	 */
	public void finishWithResult (String action, String path, Serializable additionalInfo)
	{
		// Saves the current mode so later sessions can start in the same source through
		// getDefaultMode.
		setFileBrowserMode(currentMode);
		AppSettings.addRecentFile(path);		
		
		Intent i = new Intent();
    	i.setAction(action);    	
    	i.putExtra("mode", 0);
    	
    	if (additionalInfo != null)
    	{
    		i.putExtra(FileBrowserActivity.additionalDataKey, additionalInfo);
    	}
    	
    	setResult(RESULT_OK, i);        	
    	finish();
	}
	
	
	/**
	 * Populate the path bar with one view per entry, each followed by
	 * a separator view.
	 * 
	 * @param path
	 */
	public void populatePath (List<? extends BrowserEntry> path)
	{
		pathLayout.removeAllViews();
		for (int x=0; x<path.size(); x++)
		{
			// The index passed is the current child count, which includes separators, so three
			// entries get indices 0, 2 and 4.
			pathLayout.addView(createEntryView(path.get(x), pathLayout.getChildCount()));
			boolean lastElem = x == (path.size() - 1);
			pathLayout.addView(new PathSeparatorView(this, this, lastElem));
		}
		
		// Posted so it runs on a later turn of the UI thread rather than inside this method, after
		// the newly added crumbs are in the layout.
		pathLayout.post(new ScrollToEndRunnable(this));
	}
	
	
	/**
	 * Returns true only for the ids listed below, so any other id reports the item as unhandled.
	 */
	public boolean handleMenuAction (int itemId)
	{
		boolean handled = false;
		
		if (itemId == R.id.filebrowsermenu_up)
		{
			// go up
			((BrowserEntryAdapter)fileList.getAdapter()).goUp();
			
			handled = true;
		}
		else if (itemId == R.id.filebrowsermenu_clear)
		{
			((BrowserEntryAdapter)fileList.getAdapter()).onStart();

			handled = true;
		}
		else if (itemId == R.id.filebrowsermenu_delete)
        {
			((BrowserEntryAdapter)fileList.getAdapter()).onPause();

            handled = true;
        }
        else if (itemId == R.id.filebrowsermenu_rename)
        {
			((BrowserEntryAdapter)fileList.getAdapter()).onResume();

            handled = true;
        }
        
		else if (itemId == R.id.filebrowsermenu_home)
		{
			((BrowserEntryAdapter)fileList.getAdapter()).refresh();
			
			handled = true;
		}
		else if (itemId == R.id.done)
		{
			((BrowserEntryAdapter)fileList.getAdapter()).uncheckAll();
			
			handled = true;
		}
		else if (itemId == R.id.filebrowsermenu_config)
		{
			// open the source choice dialog
			new SourceChoiceDialog(this);
			
			handled = true;
		}
		else if (itemId == android.R.id.home)
		{
			// The home arrow acts like the back key.
			onBackPressed();
			
			handled = true;
		}
		
		return handled;
	}
	
	
	
	/**
	 * Local sources are always offered. Drive also needs the setting and working Google Play
	 * services, and Dropbox only needs the setting; the order is All, Browse, Favorites, Recent,
	 * Drive, Dropbox.
	 */
	protected List<FileSourceType> getAvailableModes ()
	{
		List<FileSourceType> modes = new ArrayList<FileSourceType>();
		modes.add(FileSourceType.All);
		modes.add(FileSourceType.Browse);
		modes.add(FileSourceType.Favorites);
		modes.add(FileSourceType.Recent);
		
		if (AppSettings.driveEnabled && isGooglePlayAvailable(this))
		{
			modes.add(FileSourceType.Drive );
		}
		
		if (AppSettings.dropboxEnabled)
		{
			modes.add(FileSourceType.Dropbox );
		}
		
		return modes;
	}
	
	
	public void setMode(FileSourceType newMode)
	{
		// clear stuff
		if (fileList.getAdapter() instanceof DirectoryAdapter)
		{
			currentPath = getDisplayPath(((DirectoryAdapter)fileList.getAdapter()).currentFile());
		}
		
		// Cancels any scan in progress before its adapter is replaced.
		if (fileList.getAdapter() instanceof FileBrowserAdapter)
		{
			((FileBrowserAdapter)fileList.getAdapter()).cancelScan();
		}
		
		currentMode = newMode;
		
		if (currentMode == FileSourceType.All)
		{
			fileList.setAdapter(new FileBrowserAdapter(this));
			
			// The path bar is shown only for Browse and for the Dropbox list.
			pathScroller.setVisibility(View.GONE);
			
			refreshView();
		}
		else if (currentMode == FileSourceType.Browse)
		{
			fileList.setAdapter(createBrowseAdapter());
			
			pathScroller.setVisibility(View.VISIBLE);
			
			refreshView();
		}
		else if (currentMode == FileSourceType.Favorites)
		{
			fileList.setAdapter(new FavoritesAdapter(this));
			
			pathScroller.setVisibility(View.GONE);		
			
			refreshView();
		}
		else if (currentMode == FileSourceType.Recent)
		{
			fileList.setAdapter(new RecentFileAdapter(this));
			
			pathScroller.setVisibility(View.GONE);
			
			refreshView();
		}
		else if (currentMode == FileSourceType.Dropbox)
		{
			// Cloud modes set no adapter here: the list keeps its previous adapter until the
			// sign-in callback acts, and has none if this is the first mode set.
			DropboxAuthHelper.authenticate(this, new DropboxLoginCallback(this));
		}		
		else if (currentMode == FileSourceType.Drive)
		{
			DriveAuthHelper.authorize(this, new DriveLoginCallback(this));
		}
	}
	
	
	/**
	 * The lock flag is passed straight through as the list's pending scroll-to-top flag.
	 */
	public void setSidePanelLocked (boolean locked)
	{
		fileList.setPendingScrollToTop(locked);		
	}
	
	
	public FileSourceType getCurrentMode ()
	{
		return currentMode;
	}
	
	
	public FileSourceType getDefaultMode()
	{
		return AppSettings.fileBrowserMode;
	}
	
	
	protected String getDefaultPath ()
	{
		// Falls back to the saved last folder only while currentPath is null; after that the
		// cached value is returned even if AppSettings changes.
		if (currentPath == null)
		{
			currentPath = AppSettings.getLastDir();
		}
		
		return currentPath;
	}	
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// results of requests started by the Drive sign-in
	    switch (requestCode) 
	    {
		    // Only the two Drive request codes are handled; any other result is ignored.
		    case 12:
		    case 13:
		    	DriveAuthHelper.onActivityResult(requestCode, resultCode, data, this);
		    	break;
	    }
	}
	
	
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) 
	{
		// Runs after onCreate has set the initial mode, so the controller's selection can be
		// synced to it.
		super.onPostCreate(savedInstanceState);
		
		mBrowserHelper.syncSelection();
	}
	
	
	public void showBrowseMode ()
	{
		mBrowserHelper.select(FileSourceType.Browse);
	}
	
	
	/**
	 * Builds a DirectoryAdapter rooted at getDefaultPath; subclasses may override this.
	 */
	protected BrowserEntryAdapter createBrowseAdapter ()
	{
		return new DirectoryAdapter(this, getDefaultPath());
	}
	
	
	public FileListView getFileList ()
	{
		return fileList;
	}
	
	
	public void refreshView ()
	{
		mBrowserHelper.refresh();
	}
	
	
	public BrowserEntryAdapter getAdapter ()
	{
		return (BrowserEntryAdapter)fileList.getAdapter();
	}

	
	/**
	 * Hooks that subclasses override; both default to true.
	 */
	public boolean isMenuEnabled ()
	{
		// can disable in subclasses, default return true
		return true;
	}
	
	
	public boolean isSearchEnabled ()
	{
		// can disable in subclasses, default return true
		return true;
	}
	
	
	@Override
	public void onClick(View v) 
	{
		// Checks run in order and the first match wins: path crumb, favorite star, checkbox, done
		// button, then the tablet edit button.
		if (v instanceof PathCrumbView) 
    	{
    		// Navigates the current adapter to the entry this crumb was built for.
    		PathCrumbView v2 = (PathCrumbView)v; 
    		((BrowserEntryAdapter)fileList.getAdapter()).navigateTo(v2.entry);    		    		
    	}
    	else if (v.getId() == R.id.fileBrowserRowFavorites)
    	{
    		((BrowserEntryAdapter)fileList.getAdapter()).toggleFavorite((ImageView)v);
    	}
    	else if (v instanceof CheckableImageView)
    	{
    		((CheckableImageView)v).toggle();
			((BrowserEntryAdapter)fileList.getAdapter()).onCheckChanged((CheckableImageView)v);
    	}
    	else if (v.getId() == R.id.done)
    	{
    		((BrowserEntryAdapter)fileList.getAdapter()).uncheckAll();
    	}
    	else if (v == editButton)
    	{
    		// editButton is null on phones, so this branch can match only on tablets.
    		new SourceChoiceDialog(this);
    	}
	}
	
	
	@Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) 
    {
    	// Ignores clicks from any list other than the file list.
    	if (fileList == parent)
    	{    		
    		((BrowserEntryAdapter)fileList.getAdapter()).openItem(pos);
    	}
    }
	
	
	private TextView createEntryView (BrowserEntry e, int index)
    {
    	// Converted once and cached: 2 dp of padding and a 40 dp minimum row height.
    	if (paddingPx == -1)
    	{
    		paddingPx = ViewUtils.dpToPx(2, this);
    		minRowHeight = ViewUtils.dpToPx(40, this);
    	}
    	
    	// Each crumb keeps its entry and index, so onClick can navigate back to that entry.
    	TextView newEntry = new PathCrumbView(this, this, e, index);
    	

		
		newEntry.setPadding(paddingPx, 0, paddingPx, 0);
		newEntry.setTextSize(14);
		newEntry.setTextColor(Color.BLACK);
		newEntry.setBackgroundResource(R.drawable.greyblueselector);
		newEntry.setOnClickListener(this);
		newEntry.setGravity(Gravity.CENTER);
		newEntry.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		
		return newEntry;
    }
    
	/**
	 * Any result other than SUCCESS, or an exception from the check, counts as unavailable.
	 */
	public static boolean isGooglePlayAvailable(Context context) {
		boolean isAvailable = false;
		
		try {
			int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
			if (result == ConnectionResult.SUCCESS) {
				isAvailable = true;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	

	    return isAvailable;
	}

    
    /**
     * Installs the Dropbox adapter and shows the path bar; it is package-private so the sign-in
     * callbacks in this package can reach it.
     */
    void showDropboxFiles (DropboxAPI<AndroidAuthSession> mApi)
    {
    	pathScroller.setVisibility(View.VISIBLE);
    	BrowserEntryAdapter dropboxAdapter = createDropboxAdapter(mApi);
    	fileList.setAdapter(dropboxAdapter);
    	refreshView();
    }
	
    /**
     * Dropbox paths are returned unchanged because canonicalizing resolves against the local
     * filesystem. Other paths are canonicalized, so /a/./b becomes /a/b, and the raw path is used
     * if that throws IOException.
     */
    public static String getDisplayPath (File f)
    {
    	String path = "";
    	
    	if (f.getPath().startsWith(dropboxPrefix))
    	{
    		path = f.getPath();
    	}
    	else
    	{
    		try
    		{
    			path = f.getCanonicalPath();
    		}
    		catch (IOException e)
    		{
    			path = f.getPath();
    		}
    	}
    	
    	return path;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Called on every resume, not only after a sign-in.
        DropboxAuthHelper.resume(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // With no adapter, as after starting in a cloud mode whose sign-in has not finished, this
        // returns true without adding items; otherwise the controller builds the menu.
        if (fileList.getAdapter() == null)
        {
            return true;
        }
        else
        {
            return mBrowserHelper.createMenu(menu);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (fileList.getAdapter() == null)
        {
            return true;
        }
        else
        {
            return mBrowserHelper.prepareMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return handleMenuAction(item.getItemId());
    }

    // //////////////////////////////////////////////////////////////
    // ///////////// OnItemLongClickListener Methods ////////////////
    // //////////////////////////////////////////////////////////////
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // True is returned either way, so the long press is consumed even on rows without a
        // checkbox and no item click follows it.
        CheckableImageView checked = (CheckableImageView)view.findViewById(R.id.fileBrowserChecked);

        if (checked != null)
        {
            checked.toggle();
            ((BrowserEntryAdapter)fileList.getAdapter()).onCheckChanged(checked);
        }

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Only the tablet list controller rebuilds its navigation on a configuration change; other
        // controllers are left as they are.
        if (!(mBrowserHelper instanceof CompatController))
        {
            if (mBrowserHelper instanceof TabletListController)
            {
                ((TabletListController) mBrowserHelper).populateNavigation();
            }
        }
    }
}
