package com.solvalio.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.solvalio.android.pdf.annotations.AnnotationBase;
import com.solvalio.android.pdf.annotations.widgets.PdfAnnotation;
import com.solvalio.android.pdfViewer.actions.Action;
import com.solvalio.android.pdfViewer.font.FontEntry;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.android.render.PdfPage;
import com.solvalio.viewer.listeners.ViewCallbacks;
import com.solvalio.viewer.pager.PdfViewerController;
import com.solvalio.viewer.search.TileManager;
import com.solvalio.viewer.views.PageDrawListener;
import com.solvalio.viewer.views.PageView;
import com.solvalio.viewer.views.ScrollViewWrapper;
import com.solvalio.viewer.views.Toolbar;
import com.solvalio.viewer.views.annotation.AnnotationCallback;
import com.solvalio.viewer.views.annotation.AnnotationView;

import java.io.InputStream;
import java.util.List;
import java.util.Vector;

/**
 * Layout that displays a PDF document and its annotations. All work is
 * delegated to a <code>PdfViewerController</code>.
 */
public class PdfView extends RelativeLayout {

	/**
	 * Set by createController during construction; a subclass that overrides createController
	 * decides its concrete type.
	 */
	protected PdfViewerController controller;
	private Activity activity;

	/**
	 * Creates the view with a vertically continuous controller.
	 * 
	 * @param context
	 *            <code>Context</code> to be used by this view
	 */
	public PdfView(Context context) {
		super(context);
		// createController runs inside this constructor, so an override runs before the subclass's
		// own field initializers.
		createController(ViewMode.VERTICAL_CONTINUOUS);
	}

	/**
	 * Creates an <code>AnnotationView</code> for the given annotation on the
	 * page view at the given index.
	 * 
	 * @param page
	 *            The index of the page.
	 * @return The <code>AnnotationView</code> for the annotation.
	 */
	public AnnotationView annotationViewAt(AnnotationBase annotation, int page) {
		// The annotation is cast to PdfAnnotation, so any other AnnotationBase subtype throws
		// ClassCastException.
		return controller.getPageManager().findOrCreateView((PdfAnnotation) annotation, controller.getScrollHost().pageViewAt(page));
	}

	/**
	 * Creates an <code>AnnotationView</code> for the given annotation on the
	 * given page view.
	 */
	public AnnotationView annotationViewFor(AnnotationBase annotation, View pageView) {
		return controller.createViewForAnnotation(annotation, pageView);
	}

	/**
	 * Obtains a reference to a specific <code>PageView</code>.
	 */
	public PageView getPageView(PdfPage page) {
		return controller.getScrollHost().getPageView(page);
	}

	/**
	 * Sets the current page number of the view.
	 * 
	 * @param page
	 *            The current page number to set.
	 */
	public void selectPage(int page) {
		controller.onPageSelected(page);
	}

	/**
	 * Sets the activity this view works with.
	 * 
	 * @param a
	 *            the activity, whose assets are also handed to the fonts
	 */
	public void setActivity(Activity a) {
		// a must not be null. The asset manager is stored in a static field of FontEntry, so the
		// latest call applies to every view.
		this.activity = a;
		// Get the asset manager
		FontEntry.assetManager = a.getAssets();
	}

	/**
	 * Passes the point to the controller's zoomInAt.
	 */
	public void scrollTo(PointF where) {
		controller.zoomInAt(where);
	}

	/**
	 * Hands the action to the controller's handleAction; applyDisplayModes goes through this
	 * method, so an override affects both.
	 */
	public void createPageDialog(Action action) {
		controller.handleAction(action);
	}

	public void loadDocument(InputStream pdfSource) {
		controller.openDocumentStream(pdfSource);
	}

	public void loadDocument(String path) {
		controller.openDocumentFromPath(path);
	}

	/**
	 * Passes each action of the list to {@link #createPageDialog(Action)}.
	 * 
	 * @param list
	 *            the actions to pass on
	 */
	public void applyDisplayModes(List<Action> list) {
		// Actions are passed in list order; an empty list does nothing.
		for (Action mode : list) {
			createPageDialog(mode);
		}
	}

	/**
	 * Switches touch handling on or off.
	 * 
	 * @param enabled
	 *            true to handle touch events
	 */
	public void setTouchEnabled(boolean enabled) {
		// isFullScreen reads back the same interactive flag.
		controller.setInteractive(enabled);
	}

	protected void createController(ViewMode viewMode) {
		controller = new PdfViewerController(this, false, viewMode);
	}

	public void setCallbacks(ViewCallbacks cb) {
		controller.addCallback(cb);
	}

	public void addPageView(PageView pg) {
		controller.addPageView(pg);
	}

	public PageView getPageViewAt(int i) {
		return controller.getScrollHost().pageViewAt(i);
	}

	/**
	 * Passes the point to the controller's zoomOutAt.
	 */
	public void zoomAt(PointF where) {
		controller.zoomOutAt(where);
	}

	/**
	 * Returns the toolbar for this PDF document view.
	 */
	public Toolbar getToolbar() {
		return controller.getToolbar().getToolbar();
	}

	public Activity getActivity() {
		return activity;
	}

	public void reset() {
		// Shows the controller's file chooser.
		controller.showFileChooser();
	}

	public void hideMenu() {
		// Toggles the toolbar's search bar.
		controller.getToolbar().toggleSearchBar();
	}

	public void showToolbar() {
		controller.getToolbar().toggleToolbar();
	}

	public void enterPage() {
		// Shows the page number dialog; ExtendedPdfView replaces this in REFLOW mode.
		controller.showPageNumberDialog();
	}

	public void enterZoom() {
		// Shows the zoom dialog; ExtendedPdfView replaces this in REFLOW mode.
		controller.showZoomDialog();
	}

	/**
	 * Returns the container used to display the pages of the document.
	 * 
	 * @return <code>FrameLayout</code> - the parent layout containing the PDF
	 *         document
	 */
	public FrameLayout getPageContainer() {
		return controller.getScrollFrame();
	}

	/**
	 * Accessor function to obtain the current zoom value of this viewer.
	 * 
	 * @return float - Value representing the current zoom value.
	 */
	public float getZoom() {
		return controller.getZoom();
	}

	/**
	 * Returns the <code>PdfDocument</code> object for direct manipulation
	 */
	public PdfDocument getDocument() {
		return controller.getDocument();
	}

	/**
	 * Returns the number of the current page.
	 * 
	 * @return int current page number
	 */
	public int getCurrentPage() {
		return controller.getCurrentPage();
	}

	public Vector<AnnotationView> getPageViews() {
		return controller.getPageManager().getAnnotationViews();
	}

	public boolean isLoaded() {
		return controller.getPageManager().clearViews();
	}

	/**
	 * Lifecycle hooks that do no work here.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public ScrollViewWrapper createScrollView(){
		// Returns a new wrapper on each call, built on this view's context.
		return new ScrollViewWrapper(this.getContext());
	}

	public Side getEdge() {
		return controller.getToolbar().getToolbarPosition();
	}

	public TileManager getSettings() {
		return controller.getRenderer();
	}

	public PageDrawListener getPageScroller(){
		return controller.getContainer();
	}
	
	public ViewMode getDisplayMode() {
		return controller.getViewMode();
	}

	public boolean isEditable() {
		// True during a pinch: tiles are not queued until the new zoom is set.
		return controller.isZoomed();
	}
	
	public AnnotationCallback getLayout() {
		return controller.getAnnotationOverlay();
	}
	
	public boolean isFullScreen() {
		// Reports the interactive flag set by setTouchEnabled.
		return controller.isInteractive();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The new configuration goes only to the controller.
		controller.handleConfigChange(newConfig);
	}
}
