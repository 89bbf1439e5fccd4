package com.solvalio.activities.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.solvalio.android.pdf.PdfSettings;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.log.ErrorLog;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.android.util.PageInfo;
import com.solvalio.notes.views.tools.AnnotationTool;
import com.solvalio.services.CloudHelper;
import com.solvalio.services.DefaultCloudHelper;
import com.solvalio.cloud.DriveAuthHelper;
import com.solvalio.services.ErrorReporter;
import com.solvalio.settings.AppSettings;
import com.solvalio.viewer.DisplayMode;
import com.solvalio.viewer.ExtendedPdfView;
import com.solvalio.viewer.ViewMode;
import com.solvalio.viewer.actionbar.ActionBarActivity;
import com.solvalio.viewer.listeners.ViewCallbacks;
import com.solvalio.viewer.pager.LocationTrackingViewer;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.views.NavigationPane;
import com.solvalio.views.filebrowser.DriveDownloadCallback;
import com.solvalio.views.filebrowser.FileSourceType;
import com.solvalio.views.filebrowser.entries.DriveFileRef;
import com.solvalio.views.filebrowser.entries.FileReference;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URLEncoder;

/**
 * 
 * The activity that displays PDF documents.
 * 
 */
public class ViewerActivity extends ActionBarActivity implements ViewCallbacks, DriveDownloadCallback
{
	public static CloudHelper sharedHelper;
	
	/**
	 * The third entry is a drawable resource id, not a color value, so callers must not draw it as
	 * a color.
	 */
	public static int[] highlightColors = new int[]{ Color.WHITE, 0xfff5f5f5,
		R.drawable.list_pressed_holo_dark};
	
	public static FileSourceType browseMode = FileSourceType.Browse;
	
	protected ExtendedPdfView viewer;
	protected AppSettings prefs;
	
	private ViewGroup container;
	
	private NavigationPane navPane;
	
	private boolean splitScreen = false;
	
	int pendingPage = -1;
	
	int pendingZoom = -1;
	/**
	 * Resolved once by getTempDir and then kept for the rest of the process.
	 */
	private static File tempDir;
	
	/**
	 * Update the layout to reorient the navigation pane
	 */
	private void updateLayout()
	{
		//create the container if necessary
		if (container == null)
			container = new LinearLayout(this);
		else
			container.removeAllViews();
		
		//get the pane layout params
		LayoutParams[] params = createPaneParams();
		
		//update the layout based on the orientation
		if (isLandscape())
		{
			// In landscape the pane is added first so it sits left of the viewer. Children were
			// removed above, so re-adding them does not fail for already having a parent.
			navPane.setLayoutParams(params[0]);
			viewer.setLayoutParams(params[1]);
			((LinearLayout) container).setOrientation(LinearLayout.HORIZONTAL);
			container.addView(navPane);
			container.addView(viewer);
		}
		else
		{
			// In portrait the viewer is added first so the pane sits below it.
			navPane.setLayoutParams(params[0]);
			viewer.setLayoutParams(params[1]);
			((LinearLayout) container).setOrientation(LinearLayout.VERTICAL);
			container.addView(viewer);
			container.addView(navPane);
		}
	}
	
	/**
	 * Customize the display based on orientation and split screen
	 * @return the layout params of the navigation pane and the viewer
	 */
	private LayoutParams[] createPaneParams() {
		//nav panel layout
		LayoutParams[] l = new LayoutParams[2];
		
		//default viewer layout
		if (splitScreen)
		{
			// Split screen gives the whole container to the pane; the viewer stays attached but
			// gets a 0x0 size.
			l[0] = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			l[1] = new LayoutParams(0, 0);
		}
		else if (isLandscape())
		{
			// Tablets give the pane a third of the screen width, phones 40%, e.g. 1200 px gives
			// 400 px and 800 px gives 320 px.
			int landWidth;
			//size nav pane based on device size
			if (ViewUtils.isTablet(this))
				landWidth = ViewUtils.getScreenSize(this).x / 3;
			else
				landWidth = (int) ((float) ViewUtils.getScreenSize(this).x * 0.4f);
			l[0] = new LayoutParams(landWidth, LayoutParams.FILL_PARENT);
			l[1] = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		}
		else
		{
			// Same split as landscape but on height, e.g. 1920 px gives 640 px on a tablet and 768
			// px on a phone.
			int portHeight;
			//size nav pane based on device size
			if (ViewUtils.isTablet(this))
				portHeight = ViewUtils.getScreenSize(this).y / 3;
			else
				portHeight = (int) ((float) ViewUtils.getScreenSize(this).y * 0.4f);
			l[0] = new LayoutParams(LayoutParams.FILL_PARENT, portHeight);
			l[1] = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// The pane keeps its fixed height and the viewer, with weight 1, takes the remaining
			// vertical space.
			l[0].weight = 0;
			l[1].weight = 1;
		}
		return l;
	}
	
	/**
	 * @return the directory to put files prepared to be emailed
	 */
	private static File getEmailDir()
	{
		// mkdir makes only the last level, so this relies on getTempDir having created the parent.
		File cd = new File(getTempDir().getPath() + "/email");
		if (!cd.exists())
			cd.mkdir();
		return cd; 
	}
	
	/**
	 * @return the directory to put cloud downloads in
	 */
	private static File getCloudDir()
	{
		File cd = new File(getTempDir().getPath() + "/cloud");
		if (!cd.exists())
			cd.mkdir();
		return cd; 
	}
	
	/**
	 * Reset the viewer layout
	 */
	private void resetViewer()
	{
		viewer.updateNavButtons();
	}
	
	/**
	 * Display a dialog with page layout options
	 */
	private void showPageLayoutDialog()
	{
		CharSequence[] items = new CharSequence[]{ getString(R.string.vertical),
			getString(R.string.horizontal), getString(R.string.single)};
		// The ordinal is used as the checked row, so the item order must match the ViewMode
		// declaration order.
		int mode = viewer.getController().getViewMode().ordinal();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(items, mode, new DisplayModeClickListener(this, mode));
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Take an Intent and use the information contained there to open a document
	 * @param intent
	 */
	private void openIntentFile(Intent intent)
	{
		try
		{
			// A path that exists on disk is opened directly; anything else is read as a content
			// URI stream.
			Uri data = intent.getData();
			
			File file = new File (data.getPath());
			//see if the object represented by this uri exists
			if (file.exists())
			{
				viewer.post(new OpenFileRunnable(this, file));
			}
			else
			{
				InputStream instream = getContentResolver().openInputStream(intent.getData());
				viewer.post(new OpenStreamRunnable(this, instream));
			}
		}
		catch(Exception e)
		{
			// Any failure, including a missing data URI or an unreadable stream, ends in a toast,
			// and the intent is still cleared below.
			ViewUtils.showErrorToast(this, e);
		}
		
		//replace the current intent so we don't repeat the action 
		Intent newIntent = new Intent();
		setIntent(newIntent);
	}
	
	/**
	 * Check to see if the android device is online
	 * @param act
	 * @return <code>true</code> if a network connection is active
	 */
	public static boolean isOnline(Activity act) {
		boolean onlineBoolean = false;

		// Any exception from the connectivity service is reported as offline.
		try {
			ConnectivityManager conMgr = (ConnectivityManager) act
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			//await response from the connectivity service
			NetworkInfo active = conMgr.getActiveNetworkInfo();
			//see if the network return success
			onlineBoolean = (active == null || !active.isConnected()) ? false
					: true;
		} catch (Exception e) {
		}
		return onlineBoolean;
	}
	
	/**
	 * Create a temporary PDF file with the prescribed prefix
	 * @param prefix
	 * @return the new file or <code>null</code>
	 */
	public static File createTempPdf(String prefix)
	{
		// Files made here sit in the cloud directory, so cleanTempDirs removes them once they are
		// older than 15 minutes.
		File testFile = null;
		try {
			//try to create the temporary file in the proper directory
			testFile = File.createTempFile(prefix, ".pdf", getCloudDir());
		} catch (IOException e) {}
		//return null on failure
		return testFile;
	}
	
	/**
	 *  Create an action based on the information in a Drive intent
	 * @param intent
	 */
	private void handleDriveIntent(Intent intent)
	{
		//get the relevant intent data
		String resourceId = intent.getStringExtra("resourceId");
		//authorize and continue in the callback
		DriveAuthHelper.authorize(this, new DriveFolderCallback(this, resourceId));
	}
	
	/**
	 * Set the overlay locked/unlocked
	 * @param visible
	 */
	private void setOverlayVisible(boolean visible)
	{
		// The lock flag is what onReset and switchToContinuous read to reopen the pane.
		AppSettings.navPanelLocked = visible;
		navPane.post(new RefreshRunnable(this));
	}
	
	public static File getTempDir() {
		// The first call fixes the directory for the whole process.
		if (tempDir == null) {
			String dstPath = ViewUtils.getExternalDir().getAbsolutePath();
			tempDir = new File(dstPath + "/.pdfviewertmp");
			if (!tempDir.exists())
				tempDir.mkdir();
			if (!tempDir.canWrite()) {
				// Fallback when the external directory cannot be written.
				tempDir = new File("/media/My Files/.pdfviewertmp");
				if (!tempDir.exists())
					tempDir.mkdir();
			}
		}
		return tempDir;
	};

	/**
	 * Refresh the navigation pane, title and overlay for the current document
	 */
	@Override
	public void onReset()
	{
		// Reopens the pane for a new document when the user left it locked open.
		if (AppSettings.navPanelLocked && !isNavPaneVisible())
			toggleNavPane();
		getDelegate().setViewMode(viewer.getMode());
		setDocumentTitle(viewer.getDocument().getSource().getName());
		// The overlay frame is inflated into the viewer by initViews and shown here once a
		// document is open.
		View overlay = findViewById(R.id.overlayFrame);
		if (overlay.getVisibility() != View.VISIBLE)
			overlay.setVisibility(View.VISIBLE);
		viewer.setChromeVisible(AppSettings.navOverlayLocked);
	}

	@Override
	public void setZoom(float zoom) {}

	/**
	 * Open a document after changing modes
	 */
	public void openDocument(ViewMode mode) 
	{
		//record the proposed mode
		AppSettings.viewMode = mode;
		
		//save the current document and page
		PdfDocument copyDoc = viewer.getDocument();
		// Captured before onDocumentReady, which builds a new viewer; the old document is then
		// reloaded into it at the same page.
		int copyPage = viewer.getCurrentPage();
		
		//initialize variables
		onDocumentReady(mode);
		
		//load the saved document and page
		if (copyDoc!=null)
			viewer.post(new PreloadDocumentRunnable(this, copyDoc, copyPage));
	}

	/**
	 * Iterate through the provided directory to clean up temporary files
	 * older than the provided <code>age</code> (in
	 * milliseconds).
	 * 
	 * @param folder
	 *            - temp folder.
	 * @param age
	 *            - age in milliseconds to delete files.
	 */
	protected void deleteOldFiles(File folder, int age)
	{
		// Only one level is emptied before deleting, since File.delete removes a directory only
		// when it is empty. A null listing, for a missing directory, does nothing.
		File[] folderFiles = folder.listFiles();
		if (folderFiles!=null && folderFiles.length>0)
		{
			long now = System.currentTimeMillis();
			for (File child : folderFiles)
			{
				long lastModifed = child.lastModified();
				// age is in milliseconds; cleanTempDirs passes 15 * 60 * 1000 = 900000.
				if ((now-lastModifed) > age)
				{
					File[] childList = child.listFiles();
					if (childList!=null && childList.length>0)
					{
						for (File cc : childList)
							cc.delete();
					}
					child.delete();
				}
			}
		}
	}

	/**
	 * Used when a file is successfully loaded from Google Drive
	 */
	@Override
	public void onFileDownloaded(File file, com.google.api.services.drive.model.File driveFile)
	{
		//tell the viewer to open the downloaded file
		viewer.openFile(file.getPath(), new DriveFileRef(driveFile));
	}
	
	/**
	 * Set the window title
	 * @param filename
	 */
	protected void setDocumentTitle(String filename)
	{
		if (filename == null || filename.equals(""))
			setTitle(getAppTitle());
		else
			setTitle(filename);
	}
	
	/**
	 *  Send the file at <code>source</code> via email
	 * 
	 * @param source
	 * @param delete
	 */
	protected void emailFile(String source, boolean delete)
	{
		// Only the last path segment is encoded, piece by piece around spaces, so spaces stay
		// literal, e.g. "/sdcard/a b&c.pdf" becomes "/sdcard/a b%26c.pdf".
		int lastSlash = source.lastIndexOf('/');
		//see if slashes were found in the source string
		if (lastSlash>-1)
		{
			//encode the file name independently
			String suffix = source.substring(lastSlash+1, source.length());
			String[] sp = suffix.split(" ");
			suffix = "";
			for (int i=0;i<sp.length;i++)
			{
				if (i<sp.length-1)
					suffix += URLEncoder.encode(sp[i])+" ";
				else
					suffix += URLEncoder.encode(sp[i]);
			}
			source = source.substring(0, lastSlash+1) + suffix;
		}
		
		//get the file name for email preparation
		String filename = viewer.getDocument().getSource().getName();
		
		//replace blank filenames with a simple default
		if (ViewUtils.isBlank(filename))
			filename = "1.pdf";
		
		//open an email program
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("application/pdf");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, filename);
		shareIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://"+source));
		startActivity(Intent.createChooser(shareIntent, "Email"));
	}

	/**
	 * Switch the split screen mode on or off
	 * @param want
	 */
	public void setSplitScreen(boolean want)
	{
		//check for a need to change the pane params
		if (want != splitScreen)
		{
			// Nothing happens when the mode is unchanged, so toggleExpanded runs only on a real
			// transition.
			splitScreen = want;
			//set up the default values
			LayoutParams[] params = createPaneParams();
			navPane.setLayoutParams(params[0]);
			viewer.setLayoutParams(params[1]);
			navPane.toggleExpanded();
		}
	}
	
	/**
	 * Create a PageInfo for the given zoom
	 * @param zoom
	 */
	public PageInfo getPageAtZoom(float zoom)
	{
		return viewer.createZoomView(zoom);
	}
	
	/**
	 * Configure the container for this activity
	 */
	protected void initViews()
	{
		// The viewer must exist first because the navigation pane is built from its controller.
		createViewer();
		viewer.setTouchEnabled(AppSettings.nightModeOn);
		viewer.setActivity(this);
		navPane = new NavigationPane(viewer.getController());
		viewer.setCallbacks((ViewCallbacks) navPane.getTab());
		navPane.setVisibility(View.GONE);
		
		//load the overlay
		getLayoutInflater().inflate(R.layout.overlay, viewer, true);
		viewer.addOverlayView(this.viewer);
		
		//rebuild the container
		container = null;
		updateLayout();
	}
	
	/**
	 * Set up the views and open any document passed in the intent
	 * @param display
	 */
	protected void onDocumentReady(ViewMode display)
	{
		//initialize error reporting services
		ErrorLog.setEnabled(true);
		
		// Views are built, listeners attached and the viewer reset before setContentView, so the
		// content view is the finished container.
		initErrorReporting();
		
		//create the views for this activity
		initViews();
		
		//attach listeners for viewer events
		attachListeners();
		
		//set up viewer weights, buttons, etc
		onReset2();
		
		//reset the viewer
		resetViewer();
		
		//set the content view for this activity
		setContentView(getContentView());
		
		setProgressBarIndeterminateVisibility(false);
		
		//check the intent for new files to open
		Intent intent = getIntent();
		String action = intent.getAction();
		
		//directly open any received files
		if(!ViewUtils.isBlank(action))
		{
			// Only VIEW and Drive open actions load a document; other actions are ignored.
			if (action.equals("android.intent.action.VIEW"))
				openIntentFile(intent);
			else if (action.equals("com.google.android.apps.drive.DRIVE_OPEN"))
				handleDriveIntent(intent);
		}
				
		//show the what's new dialog if the version has changed
		try
		{
			// Shown once for each higher version code; a failed package lookup skips it.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			//check for changes in the version code from previously
			if(pInfo.versionCode>AppSettings.savedVersion)
			{
				showWhatsNew();
				//store this version ( will only reach this point once)
				AppSettings.savedVersion = pInfo.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {}
	}

	/**
	 * Messages from the viewer are not shown
	 */
	@Override
	public void showMessage(String message) 
	{}
	
	/**
	 * @return <code>true</code> if the app is currently in split screen mode
	 */
	public boolean isSplitScreen()
	{
		return splitScreen;
	}
	
	/**
	 * Create the viewer
	 */
	protected void createViewer()
	{
		viewer = new ExtendedPdfView(this);
	}
	
	/**
	 * Attach this activity as a listener for viewer events
	 */
	protected void attachListeners()
	{
		viewer.setCallbacks(this);
	}
	
	/**
	 * Start up the about activity
	 */
	protected void showAbout()
	{
		Intent a = new Intent(this, HelpActivity.class);
		startActivity(a);
	}
	
	/**
	 * Show the notes ad dialog
	 */
	public void showUpgradeDialog()
	{
		String message = getString(R.string.notesad);
		Dialog dialog = new AlertDialog.Builder(this)
		.setTitle(getString(R.string.upgrade))
		.setIcon(R.drawable.icon)
		.setMessage(message)
		//set neutral button to go to market
		.setNeutralButton(getString(R.string.viewinmarket), new MarketClickListener(this))
		.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Redraw the layout manually
	 */
	protected void resetLayout()
	{
		onReset2();
		resetViewer();
	}
	
	/**
	 * Hook for subclasses; does nothing here
	 */
	protected void onReset2()
	{}
	
	/**
	 * Set up error reporting
	 */
	protected void initErrorReporting()
	{
		ErrorReporter.init(this);
	}

	/**
	 * Load the viewer preferences
	 */
	protected void createPrefs()
	{
		prefs = new AppSettings(getPreferences(Activity.MODE_PRIVATE));
	}
	
	/**
	 * Create a helper object for cloud file sources
	 */
	protected void createHelper()
	{
		sharedHelper = new DefaultCloudHelper();
	}
	
	/**
	 * Set the window title (title bar)
	 */
	public void updateTitle()
	{
		String filename = null;
		if (viewer.getDocument() != null)
			filename = viewer.getDocument().getSource().getName();
		if (filename == null || filename.equals(""))
			setTitle(getAppTitle());
		else
			setTitle(filename);
	}
	
	/**
	 * @return the main title in the title bar
	 */
	protected String getAppTitle()
	{
		return getString(R.string.app_name);
	}
	
	/**
	 * Open the file browser
	 */
	public void openFileBrowser()
	{
		startFileBrowser();
	}
	
	/**
	 * Start up the file browser
	 */
	protected void startFileBrowser()
	{
		Intent browser = new Intent(this, FileBrowserActivity.class);
		// Request code 1 is the one onActivityResult treats as a file browser result.
		startActivityForResult(browser, 1);
	}
	
	/**
	 * @return the activity's content view
	 */
	protected View getContentView()
	{
		return container;
	}
	
	/**
	 *  Catch results from various activities and take appropriate actions
	 */
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		//pass the result to the superclass
		super.onActivityResult(reqCode, resultCode, data);
		
		//check the request
		if (reqCode == 1) 
		{
			//check the result
			if (resultCode == RESULT_OK) {
				// The file browser returns the path in the action field; a FileReference extra,
				// when present, says where the file came from.
				String filename = data.getAction();
				Serializable extra = data.getSerializableExtra(FileBrowserActivity.additionalDataKey);
				
				//check for an extra
				if (extra instanceof FileReference)
					viewer.openFile(filename,(FileReference)extra);
				else
					viewer.loadDocument(filename);
			} 
		}
		//check for return from market
		else if (reqCode == 3)
		{
			// The ready flag is cleared after use, so resetLayout runs once per market update.
			if (((PDFViewerApp) getApplication()).getReady())
			{
				resetLayout();
				//consume this update/purchase
				((PDFViewerApp) getApplication()).setReady(false);
			}
		}
		else if (reqCode == 12 || reqCode == 13)
		{
			// Codes 12 and 13 belong to Drive authorization and are passed on to its helper.
			DriveAuthHelper.onActivityResult(reqCode, resultCode, data, this);
		}
	}
	
	/**
	 * Return to the previous view, if any, or exit the app
	 */
	@Override
	public void onBackPressed() 
	{
		//force switch to continuous view if in another view mode
		boolean check = switchToContinuous();
		
		//handle the back press further only if the mode was not switched
		if (!check)
		{
			// Order of precedence after leaving a non-continuous mode: exit split screen, then the
			// notes panel, then a loaded document, and only otherwise the default back action.
			// getNotesPanel returns null in this class.
			if (splitScreen)
				setSplitScreen(!splitScreen);
			else if (getNotesPanel()!=null)
				viewer.prepare();
			else if (viewer.getPageViews().size()>0)
			{
				viewer.isLoaded();
			}
			else
				superBackPressed();
		}
	}

	/**
	 * Lets subclasses that override onBackPressed still reach the default behavior.
	 */
	protected void superBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * @return true if the app is currently in landscape mode
	 */
	public boolean isLandscape()
	{
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * @return the navPane
	 */
	public NavigationPane getSidePane()
	{
		return navPane;
	}

	/**
	 * Handle changes in layout
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The viewer and pane are null until the EULA is accepted and onDocumentReady has run.
		if (viewer!=null)
			updateLayout();
		if (navPane!=null)
			navPane.updateTabPosition();
	}
	
	/**
	 * Create components used to display layout and use them to recreate the
	 * last open document, if one exists
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		createHelper();
		// install an indeterminate progress bar feature.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		//clean up any temporary files
		cleanTempDirs();
		
		//set up app settings loaded from stored preferences
		createPrefs();
		
		//configure the pdf library
		initPdfLibrary();
		
		// Without acceptance no views are built; the EULA dialog's accept button calls
		// onDocumentReady.
		if (AppSettings.acceptedEULA)
		{
			//set up the viewer
			onDocumentReady(AppSettings.viewMode);
		}
		else
		{
			//ask user to concur with the EULA
			EulaDialog dialog = new EulaDialog(this);
			dialog.show();
		}
	}
	
	/**
	 * Prepare the app for a new document
	 */
	@Override
	protected void onNewIntent(Intent intent) 
	{
		//restart the activity for files sent to it
		if( intent != null )
		{
			// VIEW intents restart the activity so onCreate handles the new file through
			// getIntent; other intents are ignored.
			if (intent.getAction() != null && intent.getAction().equals("android.intent.action.VIEW")) {
				finish();
				startActivity(intent);
			}
		}
	}
	
	/**
	 * @return the notes panel or <code>null</code> if none is currently present
	 */
	public AnnotationTool getNotesPanel()
	{
		return null;
	}
	
	/**
	 * Configure the PDF library
	 */
	protected void initPdfLibrary()
	{
		PdfSettings.setLogWarnings(false);
	}

	/**
	 * Handle options menu selections
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Items not matched here fall through to the superclass.
		boolean selected = true;
		
		//open the file browser
		if (item.getItemId() == R.id.optionsmenuopen)
			openFileBrowser();
		else if (item.getItemId() == R.id.optionsmenusend)
			emailCurrentDocument();
		else if (item.getItemId() == R.id.optionsmenunotesad)
			showUpgradeDialog();
		else if (item.getItemId() == R.id.optionsmenuabout)
			showAbout();
		else if (item.getItemId() == R.id.optionsmenubookmarks)
			this.toggleNavPane();
		else if (item.getItemId() == R.id.optionsmenunavpaneactionbar)
			this.toggleNavPane();
		else if (item.getItemId() == R.id.optionsmenucontinuous)
			switchToContinuous();
		else if (item.getItemId() == R.id.optionsmenureflow)
		{
			//change the display mode
			PdfDocument copyDoc = viewer.getDocument();
			if (copyDoc != null)
			{
				if (isNavPaneVisible())
					navPane.setVisibility(View.GONE);
				viewer.setMode(DisplayMode.REFLOW);
			}
		}
		else if (item.getItemId() == R.id.optionsmenuenterpage)
		{
			PdfDocument copyDoc = viewer.getDocument();
			if (copyDoc != null)
				viewer.enterPage();
		}
		else if (item.getItemId() == R.id.optionsmenuenterzoom)
		{
			PdfDocument copyDoc = viewer.getDocument();
			if (copyDoc != null)
				viewer.enterZoom();
		}
		//set page layout mode
		else if (item.getItemId() == R.id.optionsmenupagelayout)
		{
			showPageLayoutDialog();
		}
		else if (item.getItemId() == R.id.optionsmenunightmode)
		{
			AppSettings.nightModeOn = !viewer.isFullScreen();
			viewer.setTouchEnabled(!viewer.isFullScreen());
			if (viewer.getDocument() != null)
				viewer.getController().refreshPages();
		}
		else if (item.getItemId() == R.id.optionsmenulockoverlay)
		{
			if (viewer.getDocument() != null)
				viewer.toggleChrome();
		}
		else if (item.getItemId() == R.id.optionsmenusearchsub)
		{
			toggleSearchPane();
		}
		else
			selected = super.onOptionsItemSelected(item);
			
		return selected;
	}
	
	/**
	 * Save preferences when pausing
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		//save state info
		if (viewer != null)
			((LocationTrackingViewer) viewer.getController()).computeHeightZoom();
		prefs.save();
	}

	/**
	 * Show the search pane when search is requested
	 */
	@Override
	public boolean onSearchRequested()
	{
		if (viewer.getMode() == DisplayMode.CONTINUOUS)
			getActionBar().show();
		// Returning false keeps the system search UI from opening.
		return false;
	}
	
	/**
	 * Email the currently open document
	 */
	public void emailCurrentDocument()
	{
		PdfDocument copyDoc = viewer.getDocument();
		if (copyDoc != null)
		{
			String fullpath = copyDoc.getSource().getCanonicalPath();
			// A document with no file path is first written to a temporary copy that can be
			// attached.
			if (PdfValueUtils.isBlank(fullpath))
				sendAttachmentCopy();
			else
				emailFile(fullpath, false);
		}
	}
	
	/**
	 * Create a private, temporary copy of the currently open pdf file ( in a 
	 * location where it can be attached to an email message )
	 */
	protected void sendAttachmentCopy()
	{
		//get the filename, or assume attach.pdf
		String filename = viewer.getDocument().getSource().getName();
		if (PdfValueUtils.isBlank(filename))
			filename = "attach.pdf";
		
		//ensure that the filename uses the correct extension
		if (!filename.toLowerCase().endsWith(".pdf"))
			filename = filename.concat(".pdf");
		
		//set up the temporary directory
		File topDir = getEmailDir();
		// Picks the first unused tmpdir_N, so repeated sends do not overwrite each other's copies.
		int i=0;
		File tempDir = new File(topDir,"tmpdir_"+i);
		while (tempDir.exists())
		{
			i++;
			tempDir = new File(topDir,"tmpdir_"+i);
		}
		tempDir.mkdir();
		
		//prepare the pdf in the temporary directory
		PreparePdfTask task = createEmailTask(); 
		task.execute(tempDir.getPath()+"/"+filename);
	}
	
	/**
	 * @return an object to prepare PDFs to be emailed
	 */
	protected PreparePdfTask createEmailTask()
	{
		return new PreparePdfTask(this);
	}
	
	/**
	 * Clean all temporary files
	 */
	protected void cleanTempDirs()
	{
		// Runs from onCreate and removes entries older than 15 minutes (900000 ms).
		deleteOldFiles(getEmailDir(), 15 * 60 * 1000);
		deleteOldFiles(getCloudDir(), 15 * 60 * 1000);
	}
	
	/**
	 * @return the appropriate URL prefix for this build
	 */
	protected String getMarketUrlPrefix()
	{
		// Subclasses can override this for a different store.
		return "market://details?id=";
	}
	
	/**
	 * Toggle the display of the searchview in the navigation pane
	 */
	public void toggleSearchPane()
	{
		//ensure nav pane visibility
		if (navPane.getVisibility()==View.GONE)
			toggleNavPane();
		//display the search pane
		navPane.resetTab();
	}

	/**
	 * Open or close the navigation pane
	 */
	public void toggleNavPane()
	{
		if (isNavPaneVisible())
		{
			// Split screen is turned off first so the layout params go back to normal before the
			// pane is hidden.
			setSplitScreen(false);
			navPane.setVisibility(View.GONE);
			setOverlayVisible(false);
		}
		else
		{
			navPane.setVisibility(View.VISIBLE);
			setOverlayVisible(true);
		}
		getDelegate().onViewerChanged();
		//trigger a recalc of the new layout
		viewer.post(new InvalidateRunnable(this));
		//invalidate the container
		container.invalidate();
	}
	
	/**
	 * @return true if the navigation pane is visible
	 */
	public boolean isNavPaneVisible()
	{
		return navPane.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * @return the object used to display received content
	 */
	public ExtendedPdfView getViewer()
	{
		return viewer;
	}
	
	/**
	 * Force the view mode to continuous when another mode is current
	 * 
	 * @return <code>true</code> if the event was handled
	 */
	public boolean switchToContinuous()
	{
		boolean check = false;
		// A locked pane is reshown even when the mode does not change.
		if (AppSettings.navPanelLocked && !isNavPaneVisible())
			navPane.setVisibility(View.VISIBLE);
		if (viewer.getMode() != DisplayMode.CONTINUOUS)
		{
			// True only when the mode actually changed, which lets onBackPressed consume the
			// press.
			check = true;
			viewer.setMode(DisplayMode.CONTINUOUS);
		}
		return check;
	}
	
	/**
	 * Show an alert detailing new features
	 */
	protected void showWhatsNew()
	{
		View layout = LayoutInflater.from(this).inflate(R.layout.whatsnew, null);
		TextView whatsNew = (TextView) layout.findViewById(R.id.whatsnewstext2);
		// Needed for the link in the HTML text to respond to taps.
		whatsNew.setMovementMethod(LinkMovementMethod.getInstance());
		whatsNew.setText(Html.fromHtml("Check out our PDF editor for desktops: <a href=\"http://www.pdf-editor.example/pdfstudio/?utm_source=qpdf&utm_medium=about&utm_campaign=link\">PDF Studio!</a>"));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout).setTitle(R.string.whatsnew);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
