package com.solvalio.viewer.pager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.PdfEventListener;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.PdfSettings;
import com.solvalio.android.pdf.PdfEvent;
import com.solvalio.android.pdf.SignatureCredentials;
import com.solvalio.android.pdf.ValueListProvider;
import com.solvalio.android.pdf.annotations.AnnotationBase;
import com.solvalio.android.pdf.annotations.widgets.CheckBox;
import com.solvalio.android.pdf.annotations.widgets.CircleAnnotation;
import com.solvalio.android.pdf.annotations.widgets.FreeTextAnnotation;
import com.solvalio.android.pdf.annotations.widgets.HighlightAnnotation;
import com.solvalio.android.pdf.annotations.widgets.InkAnnotation;
import com.solvalio.android.pdf.annotations.widgets.LineAnnotation;
import com.solvalio.android.pdf.annotations.widgets.LinkAnnotation;
import com.solvalio.android.pdf.annotations.widgets.PdfAnnotation;
import com.solvalio.android.pdf.annotations.widgets.PushButton;
import com.solvalio.android.pdf.annotations.widgets.RadioButton;
import com.solvalio.android.pdf.annotations.widgets.RubberStampAnnotation;
import com.solvalio.android.pdf.annotations.widgets.SignatureWidget;
import com.solvalio.android.pdf.annotations.widgets.SquareAnnotation;
import com.solvalio.android.pdf.annotations.widgets.TextAnnotation;
import com.solvalio.android.pdf.annotations.widgets.TextFieldAnnotation;
import com.solvalio.android.pdf.annotations.widgets.TypewriterAnnotation;
import com.solvalio.android.pdf.annotations.widgets.WidgetAnnotation;
import com.solvalio.android.pdf.annotations.widgets.WidgetBase;
import com.solvalio.android.pdf.io.FormResponseHandler;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.log.ErrorLog;
import com.solvalio.android.pdf.source.DataSource;
import com.solvalio.android.pdf.upload.AcroForm;
import com.solvalio.android.pdf.upload.FormCheckBox;
import com.solvalio.android.pdf.forms.FormSubmitter;
import com.solvalio.android.pdf.forms.SignatureField;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.android.pdfViewer.actions.Action;
import com.solvalio.android.pdfViewer.actions.GoToPageAction;
import com.solvalio.android.pdfViewer.actions.GoToRemoteAction;
import com.solvalio.android.pdfViewer.actions.OpenFileAction;
import com.solvalio.android.pdfViewer.actions.OpenWebLinkAction;
import com.solvalio.android.pdfViewer.actions.ReferenceAction;
import com.solvalio.android.pdfViewer.actions.ResetFormAction;
import com.solvalio.android.util.PageInfo;
import com.solvalio.android.util.StringProvider;
import com.solvalio.notes.NotesView;
import com.solvalio.notes.annotation.settings.ColorSettingsEditor;
import com.solvalio.notes.annotation.settings.ColorSettingsPanel;
import com.solvalio.notes.annotation.settings.FillEditor;
import com.solvalio.notes.annotation.settings.HighlightSettingsPanel;
import com.solvalio.notes.annotation.settings.LineEndEditor;
import com.solvalio.notes.annotation.settings.NoteTextEditor;
import com.solvalio.notes.annotation.settings.StrokeSettingsPanel;
import com.solvalio.notes.annotation.settings.TextPropertiesPanel;
import com.solvalio.notes.annotation.settings.TextSettingsPanel;
import com.solvalio.notes.factory.DialogFactory;
import com.solvalio.notes.options.AnnotationOptionsDialog;
import com.solvalio.notes.options.BasePropertiesDialog;
import com.solvalio.notes.views.actions.DateTimeAction;
import com.solvalio.notes.views.actions.NoOpAction;
import com.solvalio.notes.views.actions.PropertiesAction;
import com.solvalio.notes.views.actions.ShowOptionsAction;
import com.solvalio.notes.views.actions.SignAction;
import com.solvalio.notes.views.actions.TextFieldAction;
import com.solvalio.notes.views.resize.HighlightView;
import com.solvalio.notes.views.resize.PictureView;
import com.solvalio.notes.views.resize.PlainView;
import com.solvalio.notes.views.resize.ResizableView;
import com.solvalio.notes.views.resize.LineView;
import com.solvalio.notes.views.resize.StampView;
import com.solvalio.notes.views.tools.AnnotationTool;
import com.solvalio.viewer.PdfView;
import com.solvalio.viewer.Side;
import com.solvalio.viewer.ViewMode;
import com.solvalio.viewer.listeners.SizeListener;
import com.solvalio.viewer.listeners.ViewCallbacks;
import com.solvalio.viewer.dialogs.files.FileBrowserDialog;
import com.solvalio.viewer.dialogs.files.SaveFileDialog;
import com.solvalio.viewer.search.TileManager;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.viewer.views.PageDrawListener;
import com.solvalio.viewer.views.PageView;
import com.solvalio.viewer.views.annotation.AnnotationCallback;
import com.solvalio.viewer.views.annotation.AnnotationListView;
import com.solvalio.viewer.views.annotation.AnnotationView;
import com.solvalio.viewer.views.annotation.bounds.BoundsAnnotationView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class PdfViewerController implements PdfEventListener, ValueListProvider, PageSelectionListener, ViewCallbacks
{
	private PdfDocument document = null;
	protected PdfView host;
	/**
	 * the manager for page scrolling and zooming
	 */
	protected PageLayoutBase layout;

	protected TouchHandler annotationManager;

	protected AnnotationViewManager pageManager;

	private PageDrawListener container;

	/**
	 * handles menu options
	 */
	protected ToolbarController toolbar;

	/**
	 * Each controller has its own renderer, created in initComponents.
	 */
	protected TileManager renderer;

	/**
	 * the current zoom level
	 */
	float zoom;
	float fitZoom;

	private String title;

	protected Vector<ViewCallbacks> listeners;

	protected Vector<PdfEventListener> documentListeners;

	protected Vector<SizeListener> pageChangeListeners;

	/**
	 * the current overlay for display annotations
	 */
	private AnnotationCallback annotationOverlay;

	/**
	 * Each warning is shown at most once per loaded document; onReset clears both flags when the
	 * next document loads.
	 */
	private boolean annotationWarningShown = false, noteWarningShown = false;

	boolean fitToWidth = true;

	private boolean interactive = false;

	/**
	 * the input entered in the prompt shown by getNames()
	 */
	private String pendingInput = "";

	/**
	 * Create a new PDF document manager 
	 * @param view the host to use for the viewer
	 */
	public PdfViewerController(PdfView view, boolean enableNotes, ViewMode mode)
	{
		host = view;
		notesEnabled = enableNotes;
		initialize(mode);
	}

	/**
	 * Zoom that fits the tallest page to the host height. Assumes at least one page, since page 0
	 * is read without a check.
	 */
	private float computeHeightZoom() {
		PdfDocument document = getDocument();
		float pageHeight = document.getPage(0).getHeight();
		int pageCount = document.getPageCount();
		if (pageCount > 1)
			for (int i = 1; i < pageCount; i++)
				pageHeight = Math.max(pageHeight, document.getPage(i).getHeight());

		// For example, a host 1600 pixels high with a tallest page of 800 points gives a zoom of
		// 2.0.
		return host.getHeight() / pageHeight;
	}

	/**
	 * Picks the view type for an annotation when notes are enabled. Returns null when no view
	 * should be created: modification is not permitted, or the type has no matching view.
	 */
	private AnnotationView createAnnotationView(PdfAnnotation note, PageView page)
	{
		if (note instanceof WidgetAnnotation)
		{
			// Checked before the permission test, so a signature that already has a handler still
			// gets its options view in a document that forbids field changes.
			if (note instanceof SignatureWidget && ((SignatureField) ((SignatureWidget)note).getFormField()).getSignatureHandler() != null)
				return new ShowOptionsAction(note, page);

			if (!ViewUtils.canModifyFields(page.getPage().getDocument()))
			{
				// Warns only on the first blocked widget, not on every widget of the page.
				if (!noteWarningShown)
				{
					ViewUtils.showNoFieldModificationMessage(host.getActivity());
					noteWarningShown = true;
				}
				return null;
			}

			// A widget that matches none of these types gets no view.
			AnnotationView annot = null;
			if (note instanceof TextFieldAnnotation)
				annot = new DateTimeAction(note, page);
			else if (note instanceof RadioButton || note instanceof CheckBox)
				annot = new TextFieldAction(note, page);
			else if (note instanceof PushButton)
				annot = new NoOpAction(note, page);
			else if (note instanceof WidgetBase)
				annot = new PropertiesAction(note, page);
			else if (note instanceof SignatureWidget)
				annot = new SignAction(note, page);

			return annot;
		}
		else if (!ViewUtils.canModifyAnnotations(page.getPage().getDocument()))
		{
			// Same show-once rule as the field warning above, using a separate flag.
			if (!annotationWarningShown)
			{
				ViewUtils.showNoAnnotationMessage(host.getActivity());
				annotationWarningShown = true;
			}
			return null;
		}
		else if (note.isLockedFlagSet() || note.isReadOnly())
			return new AnnotationView(note, page);
		else if (note instanceof LineAnnotation)
			return new LineView(note, page);
		else if (note instanceof TypewriterAnnotation)
			return new PlainView(note, page);
		else if (note instanceof SquareAnnotation ||
				note instanceof CircleAnnotation ||
				note instanceof FreeTextAnnotation ||
				note instanceof InkAnnotation)
			return new ResizableView(note, page);
		else if (note instanceof RubberStampAnnotation)
			return new StampView(note, page);
		else if (note instanceof TextAnnotation)
			return new PictureView(note, page);
		else if (note instanceof HighlightAnnotation)
			return new HighlightView(note, page);
		else
			return null;
	}

	/**
	 * zooms in and out on a point depending on the scale factor
	 */
	void zoomAroundPoint(PointF point, float factor)
	{
		// get the new zoom
		float nextZoom = zoom * factor;

		// don't allow document to be zoomed without one
		if (getDocument() != null && factor != 1)
		{
			// don't allow a zoom greater than default
			if (factor > 1 && nextZoom > getScrollHost().getDefaultZoom())
				nextZoom = getScrollHost().getDefaultZoom();

			// don't allow a zoom smaller than fit-to-width
			if (factor < 1 && nextZoom < getScrollHost().getZoom())
				nextZoom = getScrollHost().getZoom();

			// don't apply a zoom that hasn't changed
			if (nextZoom != zoom)
			{
				factor = nextZoom / zoom;
				// The content point under the focus is scaled by the factor, then moved to the
				// screen centre. Example with no point: scrollX 100 and width 400 give 300, times
				// 1.5 is 450, minus 200 is a new scrollX of 250.
				PointF nextscroll;

				// no point given
				if (point == null)
				{
					// save the current position
					float xscroll = layout.getPageAdapter().getScrollView().getScrollX() + host.getWidth() / 2;
					float yscroll = layout.getPageAdapter().getScrollView().getScrollY() + host.getHeight() / 2;

					// offset by half the size of the view
					xscroll = (xscroll * factor) - host.getWidth() / 2;
					yscroll = (yscroll * factor) - host.getHeight() / 2;
					nextscroll = new PointF(xscroll, yscroll);
				}
				else
				{
					// save the current position
					float xscroll = layout.getPageAdapter().getScrollView().getScrollX() + point.x;
					float yscroll = layout.getPageAdapter().getScrollView().getScrollY() + point.y;

					// offset by half the size of the view
					xscroll = (xscroll * factor) - host.getWidth() / 2;
					yscroll = (yscroll * factor) - host.getHeight() / 2;
					nextscroll = new PointF(xscroll, yscroll);
				}

				// apply the new zoom and scroll
				setZoomAt(nextZoom, nextscroll);
			}
		}
		// Runs even when the zoom did not change, so the buttons still match a clamped zoom.
		updateZoomButtons();
	}


	/**
	 * Used when notes are disabled: text notes get a bounds view, widgets get no view, all others
	 * get a plain view.
	 */
	private AnnotationView createBasicAnnotationView(PdfAnnotation annot, PageView pageView) {
		if (annot instanceof TextAnnotation){
			return new BoundsAnnotationView(annot, pageView);
		} else if (annot instanceof WidgetAnnotation){
			return null;
		}else{
			return new AnnotationView(annot, pageView);
		}
	}

	/**
	 * sets the input text that has been entered and wakes the waiting thread
	 */
	synchronized void setPendingInput(String pendingInput)
	{
		this.pendingInput = pendingInput;
		// Wakes the thread blocked in getNames. The method is synchronized because notify must be
		// called while holding the monitor that getNames waits on.
		notify();
	}

	/**
	 * resolves the given path: an absolute path is taken relative to the external dir,
	 * any other path relative to the folder of the document's file
	 * @return the file, or null if the document has no file or the path leads outside that folder
	 */
	private File resolveLocalFile(String remotePath)
	{
		File localFile = null;
		String baseDir = null;
		// A leading slash is not taken as a device-absolute path. "/x" is placed under the
		// external dir.
		if (remotePath.startsWith("/"))
		{
			String externalDir = ViewUtils.getExternalDir().getAbsolutePath();
			baseDir = externalDir;
			localFile = new File(externalDir + "/" + remotePath);
		}
		else
		{
			if (getDocument().getFile() != null)
			{
				baseDir = getDocument().getFile().getParent();
				localFile = new File(baseDir + "/" + remotePath);
			}
		}
		// baseDir is non-null whenever localFile is, so String.valueOf never sees null here. Paths
		// that resolve outside their base folder are rejected.
		if (localFile != null && !isWithinDir(new File(String.valueOf(baseDir)), localFile))
			return null;
		return localFile;
	}

	/**
	 * checks whether the given file lies inside the given folder once both paths are resolved
	 */
	private static boolean isWithinDir(File dir, File file)
	{
		try
		{
			// Canonical paths resolve ".." segments and symbolic links before the prefix check.
			String dirPath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// The trailing separator stops a sibling such as "/a/docs2" from matching the folder
			// "/a/docs".
			String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
			return filePath.equals(dirPath) || filePath.startsWith(prefix);
		}
		catch (IOException e)
		{
			// A path that cannot be resolved counts as outside the folder, so resolveLocalFile
			// returns null.
			return false;
		}
	}

	@Override
	public void onReset() {
		// reset the warning flag so that we can show it again
		annotationWarningShown = false;
		// Called from loadDocumentWithZoom through the callback list, so the warnings can show
		// again for each new document.
		noteWarningShown = false;
	}

	/**
	 * asks for a new path to save the document and saves the document to it
	 * launches a file choose with the current documents folder and provided
	 * filename as the defaults
	 */
	public void promptSaveAs()
	{
		// start a file name and dir prompt
		// pre populate with the sources path
		String filename = getDocument().getSource().getName();
		String path = getDocument().getSource().getCanonicalPath();
		File dir = null;

		if (!PdfValueUtils.isBlank(path))
		{
			File file = new File(path);

			// dir stays null when the source has no path or the file no longer exists, and the
			// save dialog then gets no default folder.
			if (file != null && file.exists())
			{
				dir = file.getParentFile();
			}
		}

		showSaveDialog(dir, filename);
	}

	/**
	 * closes the current document and replaces it with a blank document with a single page
	 */
	public void openBlankDocument()
	{
		try
		{
			// close the current document
			closeDocument();

			// the new document to open
			PdfDocument document = createEmptyDocument();
			// 612 x 792 PDF points at 72 points per inch is an 8.5 x 11 inch page.
			document.addPage(612.0f, 792.0f);
			document.setCompressed(false);

			// load the new doc
			loadDocumentWithZoom(document, -1);
		}
		catch (PdfException e)
		{
			ViewUtils.showErrorToast(getActivity(), e);
		}
	}

	private boolean notesEnabled;
	public boolean isNotesEnabled() {
		return notesEnabled;
	}

	protected void resetToolbar()
	{
		toolbar.closeSearch();
	}

	public PageDrawListener getContainer() {
		return container;
	}

	protected PdfDocument createEmptyDocument(){
		return new PdfDocument();
	}

	public String getTitle() {
		return title;
	}

	public ViewMode getViewMode(){
		return layout.getViewMode();
	}

	/** True while a pinch draws the pages scaled around its pivot, until the new zoom is set. */
	public boolean isZoomed() {
		return layout.getPageAdapter().getScrollView().isZoomed();
	}

	public FrameLayout getScrollFrame(){
		return getScrollHost().getScrollView();
	}

	public AnnotationCallback getAnnotationOverlay() {
		return annotationOverlay;
	}

	public boolean isInteractive(){
		return interactive;
	}

	public void refreshPages(){
		// Cached tiles are dropped first so the invalidated pages render fresh content instead of
		// reusing old tiles.
		renderer.removeDocumentTiles(getDocument());
		for (int i = 0; i < layout.pageAdapter.getPageCount(); i++ ) {
			layout.pageAdapter.pageViewAt(i).resetTiles();
			layout.pageAdapter.pageViewAt(i).postInvalidate();
		}
	}

	protected PdfDocument createDocument(DataSource source, ValueListProvider listener, Activity activity) throws PdfException{
		return new PdfDocument(source, listener, activity);
	}

	public PdfDocument openDocument(String url, ValueListProvider listener) throws PdfException {
		return new PdfDocument(url, listener);
	}

	public AnnotationOptionsDialog addAnnotation(AnnotationView note)
	{
		AnnotationOptionsDialog annotationActions = new AnnotationOptionsDialog((NotesView) host, note);
		annotationActions.setOwnerActivity(host.getActivity());
		return annotationActions;
	}

	public BasePropertiesDialog createAnnotationEditor(AnnotationView note, boolean edited){
		AnnotationBase annot = note.getAnnotation();

		if (annot instanceof SquareAnnotation)
			return new FillEditor(getActivity(), note, edited);
		else if (annot instanceof CircleAnnotation)
			return new HighlightSettingsPanel(getActivity(), note, edited);
		else if (annot instanceof LineAnnotation)
			return new LineEndEditor(getActivity(), note, edited);
		else if (annot instanceof InkAnnotation)
		{
			if (((InkAnnotation) annot).hasFreehandIntent())
				return new ColorSettingsPanel(getActivity(), note, edited);
			else
				return new StrokeSettingsPanel(getActivity(), note, edited);
		}
		else if (annot instanceof TextAnnotation)
			return new NoteTextEditor(getActivity(), note, edited);
		else if (annot instanceof TypewriterAnnotation)
			return new TextPropertiesPanel(getActivity(), note, edited);
		else if (annot instanceof FreeTextAnnotation)
			return new TextSettingsPanel(getActivity(), note, edited);
		else if (annot instanceof HighlightAnnotation)
			return new ColorSettingsEditor(getActivity(), note, edited);
		else 
			return null;
	}

	public AnnotationView createViewForAnnotation(AnnotationBase note, View parent) {
		AnnotationView view = null;

		// Hidden annotations get no view, and this method returns null for them.
		if (!note.isHidden()) {

			// Links get a view whether or not notes are enabled.
			if (note instanceof LinkAnnotation) {
				view =  new AnnotationListView((PdfAnnotation)note, (PageView)parent);
			} else {
				if (isNotesEnabled()) {
					view = createAnnotationView((PdfAnnotation)note, (PageView)parent);
				} else {
					view = createBasicAnnotationView((PdfAnnotation)note, (PageView)parent);
				}
			}
		}

		// Both view types are only created for TextAnnotation, so the cast holds. A flagged note
		// has its flag cleared instead of being opened, so only the next view created for it opens
		// on its own.
		if (view instanceof PictureView || view instanceof BoundsAnnotationView) {
			if (((TextAnnotation)view.getAnnotation()).isFlagged()) {
				((TextAnnotation)view.getAnnotation()).setFlagged(false);
			} else {
				view.onTap(null);
			}
		}
		return view;
	}

	/**
	 * Left empty because applyZoom also sends the zoom to this controller through the callback
	 * list.
	 */
	@Override
	public void setZoom(float nextZoom){
	}

	public void setZoomAt(float factor, PointF point)
	{
		applyZoom(factor);

		if (point != null)
		{
			layout.getPageAdapter().getScrollView().setScrollEnabled(false);
			layout.getPageAdapter().getScrollView().moveTo((int)point.x, (int)point.y);
			layout.getPageAdapter().getScrollView().setScrollEnabled(true);
		}
	}

	@Override
	public void onPageSelected(int page) {
		// this is handled in the scroll host
		getScrollHost().goToPage(page);
	}

	public void scrollToPageAt(int pageNum, int posNum, int posDenom, int zoomMode, float zoomFactor) {
		// A pageNum of -1 does nothing. Zoom mode 4 with a positive factor sets that zoom, modes 1
		// and 3 fit the tallest page, and mode 2 uses the fit zoom. Any other mode keeps the
		// current zoom and only scrolls.
		if (pageNum != -1) {
			// handle the zoom level
			if (zoomMode == 4 && zoomFactor > 0.0f) {
				applyZoom(zoomFactor);
			} 
			// handle the height modes
			else if (zoomMode == 1 || zoomMode == 3) {
				applyZoom(computeHeightZoom());
			}
			// handle the page fit
			else if (zoomMode == 2) {
				applyZoom(fitZoom);
			}

			// scroll to position
			getScrollHost().scrollToPosition(pageNum, posNum, posDenom);
		}
	}

	public void handleConfigChange(Configuration newConfig) {
		// Scroll offset and zoom are read before requestLayout and applied in a task posted after
		// it, so the new layout does not overwrite them.
		if (getDocument() != null) {
			if (getViewMode() == ViewMode.HORIZONTAL_CONTINUOUS) {
				// save the x scroll so that we can reset it to the previous page where it was
				final int offset = layout.getPageAdapter().getScrollView().getScrollX();
				//save the zoom so that it can be reset after layout
				final float z = zoom;
				//post a new layout to occur
				host.requestLayout();
				//add a runnable to the host to set the offset and the zoom after the changes occur
				host.post(new HorizontalScrollTask(this, offset, z));

			} else {
				// save the y scroll so that we can reset it to the previous page where it was
				final int offset = layout.getPageAdapter().getScrollView().getScrollY();
				//save the zoom so that it can be reset after layout
				final float z = zoom;
				//post a new layout to occur
				host.requestLayout();
				//add a runnable to the host to set the offset and the zoom after the changes occur
				host.post(new VerticalScrollTask(this, offset, z));

			}
		}
	}


	/**
	 * zooms in around the given point, or the center of the screen if none is given
	 */
	public void zoomInAt(PointF point)
	{
		// The 1.5 factor must stay in step with the zoom-in check in updateZoomButtons.
		zoomAroundPoint(point, 1.5f);
	}

	public void setDocument(PdfDocument doc) {
		document = doc;
	}

	/**
	 * opens the given document and zooms to the given level, specifying -1
	 * zooms to the fit factor
	 * 
	 * @param zoom
	 */
	public void loadDocumentWithZoom(PdfDocument doc, float zoom)
	{
		// set the doc to render
		setDocument(doc);

		// register the listeners
		if (documentListeners != null) {
			// The list holds this controller, added in initialize, so onEvent receives events from
			// every loaded document.
			for (PdfEventListener listener : documentListeners) {
				doc.addListener(listener);
			}
		}


		// update the fit factor
		updateFitZoom();

		// apply the appropriate zoom
		// also apply the fit factor if the saved value is 0
		if (zoom == -1 || zoom == 0)
		{
			// updateFitZoom has already run above, so fitZoom belongs to the new document.
			this.zoom = fitZoom;
		}
		else
		{
			this.zoom = zoom;
		}



		// update the page content
		layout.getPageAdapter().showPageCount(1);

		// inform the callbacks of the update
		for (ViewCallbacks callback : listeners)
		{
			// Every registered callback, this controller included, resets its state for the new
			// document.
			callback.onReset();
		}

		updateZoomButtons();		
	}


	public void addDocumentListener(PdfEventListener listener) {
		// Created on first use. Duplicates are kept, so adding a listener twice registers it twice
		// on each document.
		if (documentListeners == null)
			documentListeners = new Vector<PdfEventListener>();
		documentListeners.add(listener);
	}

	@Override
	public void onEvent(PdfEvent e)
	{
		// annotation was added (PdfPage.addAnnotation sends 8)
		if (e.getEventType() == 8) {
			// The event code is used as the page index.
			layout.pageAdapter.pageViewAt(e.getCode()).addAnnotationView((PdfAnnotation) e.getData()); 
		}
		// annotation was deleted (PdfPage.removeAnnotation sends 10)
		else if (e.getEventType() == 10) {
			layout.pageAdapter.pageViewAt(e.getCode()).removeAnnotationView((AnnotationBase) e.getData());
		}
		// the pages in the document have been replaced, reset the page views
		else if (e.getEventType() == 4) {
			layout.pageAdapter.clearViews();
			layout.pageAdapter.layoutPages();
			// Tiles are removed after the pages are replaced, and page content is cleared, so no
			// page shows stale rendering.
			renderer.removeDocumentTiles(getDocument());
			for (int i = 0; i < layout.pageAdapter.getPageCount(); i++ ) {
				layout.pageAdapter.pageViewAt(i).resetTiles();
			}
		}
		// a widget has been modified, redraw just that area
		else if (e.getEventType() == 17) {
			WidgetAnnotation widget = (WidgetAnnotation) e.getData();
			RectF rect = new RectF(widget.getBounds());

			// Widget bounds are converted to view coordinates of the page, then shifted by the
			// page view's position within its parent.
			ViewUtils.fitRectToPage(rect, widget.getPage(), host);

			PageView view = host.getPageView(widget.getPage());
			// offset the rect to the page view
			rect.offset(view.getLeft(), view.getTop());

			// grow the rect to catch context menu border
			rect.set(rect.left - 5, rect.top - 5, rect.right + 5, rect.bottom + 5);

			// renders the visible tiles asynchronously
			renderer.renderRegion(ViewUtils.toRect(rect),view);
		}
	}

	/**
	 * saves the signed document next to the source file, or in the external dir when the source
	 * has no existing file, with _signed added to its name
	 */
	public void saveSignedDocument(FormCheckBox securityHandler, SignatureCredentials options)
	{
		// pre populate with the sources path
		String filename = getDocument().getSource().getName();
		// The name is rewritten below: "report.pdf" becomes "report_signed.pdf", and a blank name
		// becomes "signed.pdf". A name not ending in lower-case ".pdf" is kept as it is.
		String path = getDocument().getSource().getCanonicalPath();
		File dir = null;

		if (!PdfValueUtils.isBlank(path))
		{
			File file = new File(path);

			if (file != null && file.exists())
			{
				dir = file.getParentFile();
			}
		}

		// add signed to file
		if (PdfValueUtils.isBlank(filename))
			filename = "signed.pdf";
		else if (filename.endsWith(".pdf"))
			filename = filename.substring(0, filename.length() - 4) + "_signed" + ".pdf";

		if (dir == null)
			dir = ViewUtils.getExternalDir();

		// open the save to path
		saveDocumentTo(options, securityHandler, dir.getPath()+ "/" + filename);
	}

	/**
	 * saves the signed document to the given path, unless it is the path of the source
	 * @param path
	 */
	public void saveDocumentTo(SignatureCredentials options, FormCheckBox securityHandler, String path)
	{
		// Writing the signed output over the source file is refused.
		if (PdfValueUtils.equalStrings(getDocument().getSource().getCanonicalPath(), path))
		{
			ViewUtils.showLongToast(getActivity(), StringProvider.getString("CannotSaveSignedDocument"));
		}
		else
		{
			SaveDocumentTask saveTask = new SaveDocumentTask(this);
			saveTask.securityHandler = securityHandler;
			saveTask.securityOptions = options;
			saveTask.execute(new String[] { path });
		}
	}

	public void handleAction(Action action)
	{
		// The try and catch cover only the web-link branch. The other action types are handled by
		// the else-if chain after the catch.
		if (action instanceof OpenWebLinkAction) try
		{
			// obtain the URL
			String url = ((OpenWebLinkAction) action).getUrl();

			// link is an email address
			if (url.startsWith("mailto:"))
			{
				// extract the email address
				String address = url.substring(7, url.length());

				if (!ViewUtils.isBlank((Object) address))
				{
					// build the email open intent
					final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { address });

					// trigger the browser intent 
					getActivity().startActivity(Intent.createChooser(emailIntent, "Email"));
				}
			}
			else
			{
				// assume a web link
				if (!url.startsWith("http://") && !url.startsWith("https://"))
				{
					url = "http://" + url;
				}

				// build the web-browser-open intent
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));

				// trigger the browser intent 
				getActivity().startActivity(intent);
			}
		}
		catch (Throwable t)
		{
			// Also catches the case where no installed app can handle the intent.
			ViewUtils.showErrorToast(getActivity(), t);
		}
		// show a specific page in this document
		else if (action instanceof GoToPageAction)
		{
			GoToPageAction gtAction = (GoToPageAction) action;
			// The destination index is 0-based, and one is added before the value is passed as
			// pageNum.
			int pageNum = gtAction.getDestination().getPageIndex() + 1;
			int pageCount = gtAction.getPageCount();
			scrollToPageAt(pageNum, gtAction.getPageIndex(), pageCount, gtAction.getZoomMode(), (float)gtAction.getZoom());
		}
		// open the given path of the remote doc
		else if (action instanceof GoToRemoteAction)
		{ 
			GoToRemoteAction gtAction = (GoToRemoteAction) action;
			String filePath = gtAction.getFilePath();

			// Null when the document has no file for a relative path, or when the path resolves
			// outside its base folder. Both cases show the cannot-locate message.
			File localFile = resolveLocalFile(filePath);
			// if an absolute or relative local path was specified and the file exists, open it
			if (localFile != null && localFile.exists())
			{
				int pageIndex = gtAction.getPageIndex();
				openDocumentWithPage(localFile.getPath(), pageIndex);
			}
			else
			{
				// path is not a web address and the local file doesn't exist
				ViewUtils.showShortToast(getActivity(), StringProvider.getString("cannotlocate") + ": " + filePath);
			}
		}
		// open the given path of the remote doc
		else if (action instanceof OpenFileAction)
		{ 
			String filePath = ((OpenFileAction) action).getFilePath();

			// Same folder restriction as for remote go-to actions. The file always opens at page
			// index 0.
			File localFile = resolveLocalFile(filePath);

			// if an absolute or relative local path was specified and the file exists, open it
			if (localFile != null && localFile.exists())
			{
				openDocumentWithPage(localFile.getPath(), 0);
			}
			else
			{
				// path is not a web address and the local file doesn't exist
				ViewUtils.showShortToast(getActivity(), StringProvider.getString("cannotlocate") + ": " + filePath);
			}
		}
		else if (action instanceof ResetFormAction)
		{
			AcroForm form = getDocument().getFormData();
			if (form != null)
			{
				try
				{
					form.resetFields();
					// Visible pages are re-rendered so the form changes show without scrolling.
					getRenderer().renderVisible();
				}
				catch (PdfException e)
				{
					LicenseChecker.logError(e);
					ViewUtils.showShortToast(getActivity(), e.getMessage());
				}
			}
		}
		// web form submit request
		else if (action instanceof ReferenceAction)
		{
			try
			{
				// handle the response for this form post
				FormResponseHandler responseHandler = new FormResponseHandler(this);
				FormSubmitter.submit(
						/* action */ (ReferenceAction)action, 
						/* form field data */ (com.solvalio.android.pdf.forms.AcroForm) getDocument().getFormData(),
						/* response handler */ responseHandler, 
						PdfDocument.getVersionString(), 
						getActivity(), getDocument().getSourceName()); 
			}
			catch (PdfException e)
			{
				ViewUtils.showShortToast(getActivity(), e.getMessage());
			}
		}
	}

	/**
	 * makes the given tool active
	 * @param tool
	 */
	public void setActiveTool(AnnotationTool tool)
	{
		// make the given tool active
		annotationManager.setActiveNote(tool);
	}

	public void showPageNumberInput(PageSelectionListener listener) {
		if (getDocument() != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			final EditText input = new EditText(getActivity());
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setImeOptions(EditorInfo.IME_ACTION_GO);
			// The input is prefilled with getCurrentPage and selected, so typing replaces the
			// value.
			input.setText("" + getCurrentPage());
			input.selectAll();
			builder.setView(input);
			builder.setTitle(null);
			builder.setMessage(StringProvider.getString("enterpagenumber") + ": ");
			builder.setIcon(null);
			builder.setPositiveButton(android.R.string.ok, new PageNumberDialogListener(this, input, listener));
			builder.setNegativeButton(android.R.string.cancel, new DismissDialogListener(this));
			AlertDialog dialog = builder.show();
			dialog.setCanceledOnTouchOutside(true);


			// handle the input when the user hits enter
			input.setOnEditorActionListener(new PageNumberEditorListener(this, input, listener, dialog));
			// focus on the input and pop open the soft keyboard
			input.post(new SoftInputRunnable(this , input));
		}
	}

	public void addCallback(ViewCallbacks toAdd)
	{
		listeners.add(toAdd);
	}

	protected void initialize(ViewMode mode)
	{
		// A null mode defaults to vertical continuous.
		if (mode == null) {
			mode = ViewMode.VERTICAL_CONTINUOUS;
		}

		// set logging enabled
		ErrorLog.setEnabled(true);
		// set debugging enabled
		PdfSettings.setDebugMode(true);

		// init the touch input
		initAnnotationManager();
		// The touch handler must exist before it is attached to the host.
		host.setOnTouchListener(annotationManager);

		listeners = new Vector<ViewCallbacks>();

		createLayout(mode);
		initComponents();

		// These entries must come after initComponents, which creates toolbar and renderer.
		// Otherwise null would be added.
		listeners.add(toolbar);
		listeners.add(renderer);
		listeners.add(this);
		// Registers this controller for document events on every document loaded later.
		addDocumentListener(this);
	}

	public void addPageView(PageView viewer) {
		renderer.renderView(viewer);
	}

	protected void showSaveDialog(File dir, String filename)
	{
		SaveFileDialog saveFileDialog = new SaveFileDialog(this, dir, filename);
		saveFileDialog.show();
	}

	public void openDocumentStream(InputStream stream){
		new DocumentLoadTask(this).execute(stream);
	}

	public void openDocumentFromPath(final String path)
	{
		new DocumentLoadTask(this).execute(path);
	}

	public void openDocumentWithPage(final String path, int pageIndex)
	{
		new DocumentLoadTask(pageIndex, this).execute(path);
	}

	public void openProtectedDocument(final String path, PageInfo info)
	{	
		new DocumentLoadTask(info, this).execute(path);
	}

	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
		// apply the background color
		layout.applyBackgroundColor();
	}

	/**
	 * Blocks the calling thread until setPendingInput is called from the prompt. It must not run
	 * on the UI thread, because the prompt that wakes it runs there.
	 */
	@Override
	public synchronized String[] getNames()
	{
		// use the UI thread to show dialog
		getActivity().runOnUiThread(new PasswordPromptRunnable(this));

		try
		{
			// wait for the thread to post a response
			wait();
		}
		catch (InterruptedException e)
		{
			ViewUtils.showErrorToast(getActivity(), e);
		}

		// If the wait is interrupted, this returns whatever input was stored before, initially an
		// empty string.
		return new String[] { pendingInput };
	}

	protected void initComponents()
	{
		toolbar = new ToolbarController(this);

		pageManager = new AnnotationViewManager(this);
		// Creates this controller's renderer.
		renderer = new TileManager(this);
	}

	/**
	 * sets the zoom factor and applies it to all views
	 */
	public void applyZoom(float factor)
	{
		zoom = factor;

		// inform the callbacks of the update
		for (ViewCallbacks callback : listeners)
		{
			// This controller is in the list, but its setZoom is empty, so there is no recursion.
			callback.setZoom(zoom);
		}
	}	

	public void notifyPageChanged(int prevPage)
	{
		if (pageChangeListeners != null)
		{
			for (SizeListener listener : pageChangeListeners)
			{
				listener.onSizeChanged(prevPage, getCurrentPage());
			}
		}
	}

	/**
	 * zooms out around the given point, or the center of the screen if none is given
	 */
	public void zoomOutAt(PointF point)
	{
		// The 0.75 factor must stay in step with the zoom-out check in updateZoomButtons.
		zoomAroundPoint(point, 0.75f);
	}

	protected void createLayout(ViewMode mode) {
		if (mode == ViewMode.HORIZONTAL_SINGLE) {
			// Only horizontal single-page mode uses the pager. Every other mode scrolls.
			layout = new PagerLayoutView(this, mode);
		}else{
			layout = new ScrollLayoutView(this, mode);
		}
	}

	/**
	 * saves the document to the given path, closes without saving if blank
	 * @param path
	 */
	public void saveToPath(String path)
	{
		// ensure we're not saving to the source path
		path = PdfValueUtils.equalStrings(getDocument().getSource().getCanonicalPath(), path) ? null : path;		
		// A target equal to the source path is replaced by null before the task runs.
		new SaveDocumentTask(this).execute(new String[]{ path });
	}

	protected void initAnnotationManager()
	{
		annotationManager = new TouchHandler(this);
	}

	/**
	 * toggles the zoom between the fit zoom and a scale of 2
	 */
	public void toggleZoomAt(PointF point)
	{
		// zoom to a scale of 2
		if (zoom == fitZoom)
			zoomAroundPoint(point, 2 / zoom);
		// zoom back to page fit
		else
			zoomAroundPoint(point, fitZoom / zoom);
	}

	@Override
	public void showMessage(String message) {}

	public float getZoom()
	{
		return zoom;
	}

	public RelativeLayout getViewerLayout() {
		return host;
	}

	public ToolbarController getToolbar()
	{
		return toolbar;
	}

	public int getCurrentPage(){
		return layout.getCurrentPage();
	}

	public TouchHandler getAnnotationManager()
	{
		return annotationManager;
	}

	public AnnotationViewManager getPageManager()
	{
		return pageManager;
	}

	public PageLayout getScrollHost(){
		return layout.getPageAdapter();
	}

	public Activity getActivity()
	{
		return host.getActivity();
	}

	public PdfView getHost()
	{
		return host;
	}

	public PdfDocument getDocument() {
		return document;
	}

	public float getInverseZoom()
	{
		// For example, a zoom of 2 gives 0.5. A zoom of 0 would give Infinity, not an exception.
		return 1 / zoom;
	}

	/**
	 * Calculates the zoom that fits the widest page to the width of the viewer.
	 */
	public void updateFitZoom()
	{
		PdfDocument doc = getDocument();

		if (doc != null)
		{
			// Assumes at least one page. The widest page sets the fit so that no page is wider
			// than the view.
			float maxWidth = doc.getPage(0).getWidth();

			int pageCount = doc.getPageCount();
			if (pageCount > 1)
			{
				for (int i = 1; i < pageCount; i++)
				{
					maxWidth = Math.max(maxWidth, doc.getPage(i).getWidth());
				}
			}

			float screenWidth = host.getWidth();

			if (getActivity() != null)
			{
				// leave room for the toolbar on the left edge
				if (host.getEdge() == Side.LEFT)
				{
					// Twice the toolbar width is removed when the toolbar sits on the left edge.
					screenWidth -= host.getToolbar().getWidth() * 2;
				}
			}

			// Use the widest page to determine the zoom level that fits the screen. 
			fitZoom = screenWidth / maxWidth;

			// ensure we have a non-zero zoom
			if (fitZoom == 0)
			{
				// Width is 0 before the host is laid out, and a zoom of 1 is used then so later
				// divisions by zoom stay finite.
				fitZoom = 1f;
			}
		}
	}

	public float getFitZoom()
	{
		return fitZoom;
	}

	public void resetNavigation()
	{
		getToolbar().clearActiveButton();
		getAnnotationManager().clearActiveNote();
	}

	public AnnotationTool getActiveAnnotation()
	{
		return annotationManager.getActiveNote();
	}

	protected void updateZoomButtons()
	{

		// -1 means no limit. The 1.5 and 0.75 checks predict the next zoomInAt and zoomOutAt step
		// and disable the button when that step would cross the limit.
		if (getScrollHost().getDefaultZoom() != -1)
		{
			if (zoom * 1.5 > getScrollHost().getDefaultZoom())
				getToolbar().getToolbar().getZoomInButton().setEnabled(false);
			else
				getToolbar().getToolbar().getZoomInButton().setEnabled(true);
		}
		else
		{
			getToolbar().getToolbar().getZoomInButton().setEnabled(true);
		}

		if (getScrollHost().getZoom() != -1)
		{
			if (zoom * 0.75 < getScrollHost().getZoom())
				getToolbar().getToolbar().getZoomOutButton().setEnabled(false);
			else
				getToolbar().getToolbar().getZoomOutButton().setEnabled(true);
		}
		else
		{
			getToolbar().getToolbar().getZoomOutButton().setEnabled(true);
		}
	}

	/**
	 * displays a number input dialog
	 */
	public void showZoomDialog(){
		if (getDocument() != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			final EditText input = new EditText(getActivity());
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			// The zoom is shown as a whole percent, so 1.5 shows as 150.
			input.setText("" + (int) (getZoom() * 100));
			input.selectAll();
			builder.setView(input);
			builder.setTitle(null);
			builder.setMessage(StringProvider.getString("enterzoompercent") + ": ");
			builder.setIcon(null);
			builder.setPositiveButton(android.R.string.ok, new ZoomInputListener(this, input));
			builder.setNegativeButton(android.R.string.cancel, new CancelDialogListener(this));
			builder.show().setCanceledOnTouchOutside(true);
		}
	}

	public void showPageNumberDialog(){
		showPageNumberInput(this);
	}

	public TileManager getRenderer()
	{
		return renderer;
	}

	public void showFileChooser(){
		Vector<String> exts = new Vector<String>();
		exts.add("pdf");
		FileBrowserDialog fileExitDlg = new FileBrowserDialog(getActivity(), exts);

		fileExitDlg.setOnDismissListener(new DialogDismissListener(this, fileExitDlg));	
		fileExitDlg.show();
	}

	public void closeDocument(){
		// close search
		resetToolbar();

		// clear any find operation
		host.isLoaded();

		// Tiles are removed below before setDocument(null), because removal is keyed by the
		// current document.
		getScrollHost().clearViews();

		getToolbar().enableNavigation();

		// clear any cached pages
		renderer.removeDocumentTiles(getDocument());

		// wipe out the doc in memory
		setDocument(null);
		layout.pageAdapter.clearViews();

		if (host instanceof DialogFactory)
			((DialogFactory) host).release();
	}

	protected CharSequence getSaveMessage(){
		return getDocument().getSource().getName();
	}

	public AlertDialog confirmSave()
	{
		AlertDialog alert = null;
		if (getDocument() != null){
			// A source that is not file-based has no path to save back to, so only save-as is
			// offered, and this method returns null.
			if (!getDocument().getSource().isFileBased()) {
				// if the doc is not file based, we will have to do a "save as"
				promptSaveAs();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext());
				builder.setMessage(getSaveMessage());
				builder.setCancelable(false);

				builder.setPositiveButton(StringProvider.getString("save"), new ClearDocumentListener(this));

				builder.setNegativeButton(StringProvider.getString("saveas"), new CloseDocumentListener(this));

				alert = builder.create();
				alert.setCanceledOnTouchOutside(true);
				alert.show();
			}
		}
		return alert;
	}

}
