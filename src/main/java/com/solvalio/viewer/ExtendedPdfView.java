/*
 * Extends PdfView so one document can be shown as scrolling pages, as thumbnails or as reflowed
 * text, and switches between these on request. setMode passes the old and new mode to switchMode,
 * which first tears down the old mode's views and then builds the new mode's. The current mode and
 * the reflow layout are shared state, so enterPage, enterZoom and toggleChrome act on the reflow
 * view only while REFLOW is set. The navigation overlay ("chrome") is shown or hidden through
 * setChromeVisible and setChromeVisibility, and the lock choice is kept in
 * AppSettings.navOverlayLocked. Most methods cast the controller to LocationTrackingViewer, which
 * createController installs.
 */
package com.solvalio.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.solvalio.activities.viewer.R;
import com.solvalio.activities.viewer.ViewerActivity;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.android.util.PageInfo;
import com.solvalio.settings.AppSettings;
import com.solvalio.textReflow.TextReflowHost;
import com.solvalio.textReflow.TextReflowLayout;
import com.solvalio.viewer.pager.LocationTrackingViewer;
import com.solvalio.viewer.pager.OverlayNavigator;
import com.solvalio.viewer.pager.PdfViewerController;
import com.solvalio.viewer.pager.ViewSupplier;
import com.solvalio.viewer.views.Toolbar;
import com.solvalio.views.filebrowser.entries.FileReference;

/**
 * <code>PdfView</code> that can also show the document as thumbnails or as
 * reflowed text.
 */
public class ExtendedPdfView extends PdfView {

	/**
	 * Non-null only while REFLOW is the mode: switchMode adds it when entering REFLOW and nulls it
	 * when leaving.
	 */
	TextReflowLayout reflowView;

	/**
	 * View mode tracking, default is CONTINUOUS mode
	 */
	protected DisplayMode mode = DisplayMode.CONTINUOUS;

	/**
	 * A quick warning is given if hardware acceleration is enabled
	 */
	boolean hardwareSetup = false;

	View overlayFrame = findViewById(R.id.overlayFrame);

	/**
	 * Runs in two halves: the first undoes what curMode set up, the second sets up newMode. If
	 * both are the same mode, that mode's views are removed and built again. Split screen is
	 * turned off first for every switch.
	 */
	private void switchMode(DisplayMode curMode, DisplayMode newMode) {
		((ViewerActivity) controller.getActivity()).setSplitScreen(false);

		// page indicates the page you left reflow mode on
		int page = -1;
		// Update old view
		if (curMode == DisplayMode.THUMBNAIL) {
			((LocationTrackingViewer) controller).releaseHelper();

		} else if (curMode == DisplayMode.REFLOW) {
			// Any text load still running is cancelled before the reflow layout is removed.
			TextReflowHost host = ((LocationTrackingViewer) controller).getReflower();
			host.cancelLoad();
			if (reflowView != null) {
				// The reflow host's page is read only when a reflow layout exists; page stays -1
				// otherwise.
				page = host.getCurrentPage();
				removeView(reflowView);
			}
			reflowView = null;

		} else if (curMode == DisplayMode.CONTINUOUS) {
			// Leaving CONTINUOUS hides the page scroller, the toolbar and the overlay, so they do
			// not show over the thumbnails or the reflowed text.
			controller.getScrollHost().getLayoutView().setVisibility(View.GONE);
			Toolbar tb = controller.getHost().getToolbar();
			if (tb != null) {
				tb.setVisibility(View.GONE);
			}
			setChromeVisibility(View.GONE);
		}

		// Adjust to new view
		if (newMode == DisplayMode.THUMBNAIL) {
			((LocationTrackingViewer) controller).createHelper();
		} else if (newMode == DisplayMode.REFLOW) {
			TextReflowHost host = ((LocationTrackingViewer) controller).getReflower();
			host.reloadText();
			// Asks the host for one less than getCurrentPage, e.g. current page 3 asks it to
			// scroll to 2.
			host.scrollToPage(this.getCurrentPage() - 1);
			reflowView = (TextReflowLayout) host.getView();
			addView(reflowView);
		} else if (newMode == DisplayMode.CONTINUOUS) {
			controller.getScrollHost().getLayoutView().setVisibility(View.VISIBLE);
			Toolbar tb = controller.getHost().getToolbar();
			if (tb != null) {
				tb.setVisibility(View.VISIBLE);
			}
			// The overlay comes back only if the user had locked it visible before leaving
			// CONTINUOUS.
			if (AppSettings.navOverlayLocked) {
				setChromeVisibility(View.VISIBLE);
			}
			// Set only when the old mode was REFLOW, so a reflow-to-pages switch keeps the page
			// the reader had reached, e.g. host page 4 selects page 4.
			if (page != -1) {
				controller.onPageSelected(page);
			}
		}
	}

	public ExtendedPdfView(Context context) {
		super(context);
	}

	public PdfViewerController getController() {
		return controller;
	}

	public DisplayMode getMode() {
		return mode;
	}

	public void prepare() {
	}

	/**
	 * In REFLOW the location comes from getLocationAt; in the other modes it comes from
	 * locationAt.
	 */
	public PageInfo createZoomView(float zoom) {
		if (getMode() == DisplayMode.REFLOW) {
			return ((LocationTrackingViewer) getController()).getLocationAt(zoom);
		}
		return ((LocationTrackingViewer) getController()).locationAt(zoom);
	}

	/**
	 * Does nothing until a document is open. After the flip, the reflow view's handle follows the
	 * new overlay state.
	 */
	public void toggleChrome() {
		if (controller.getDocument() != null) {
			setChromeVisible(!isChromeVisible());
			if (reflowView != null) {
				if (isChromeVisible()) {
					reflowView.showHandle();
				} else {
					reflowView.hideHandle();
				}
			}

		}
	}

	public void addOverlayView(View view) {
		((LocationTrackingViewer) controller).attachView(view);
	}

	/**
	 * PdfView's constructor calls this, before this class's field initializers run, so it must not
	 * depend on mode or hardwareSetup. The viewMode argument is not passed on.
	 */
	@Override
	protected void createController(ViewMode viewMode) {
		controller = new LocationTrackingViewer(this, false);

	}

	/**
	 * switchMode must run before the assignment, because it reads this.mode as the mode being
	 * left.
	 */
	public void setMode(DisplayMode mode) {
		switchMode(this.mode, mode);
		this.mode = mode;
		// The action bar follows the new mode
		((ViewerActivity) controller.getActivity()).getDelegate().setViewMode(this.mode);
	}

	public void openFile(String string, FileReference fileReference) {
		((LocationTrackingViewer) controller).openFileAsync(string, fileReference);

	}

	/**
	 * @param visible
	 *            True to keep navigation overlay visible
	 */
	public void setChromeVisible(boolean visible) {
		// The choice is saved in AppSettings.navOverlayLocked, which switchMode reads when
		// returning to CONTINUOUS. The lock is set first, so a locked overlay starts no hide timer.
		((ViewSupplier) controller.getScrollHost()).getView().setLocked(visible);
		if (visible) {
			setChromeVisibility(View.VISIBLE);
			((ViewSupplier) controller.getScrollHost()).getView().restartHideTimer();
		} else {
			setChromeVisibility(View.INVISIBLE);
		}
		AppSettings.navOverlayLocked = visible;
	}

	public boolean isChromeVisible() {
		return ((ViewSupplier) controller.getScrollHost()).getView().isLocked();
	}

	/**
	 * Applies one visibility to the scroll container, navigation frame, both arrows and page
	 * label. Does nothing while the controller is still null.
	 */
	public void setChromeVisibility(int visibility) {
		if (controller != null) {
			ViewGroup navFrame = ((OverlayNavigator) controller.getToolbar()).getNavigationContainer();
			((OverlayNavigator) controller.getToolbar()).getScrollContainer().setVisibility(visibility);
			navFrame.setVisibility(visibility);
			((OverlayNavigator) controller.getToolbar()).getNextButton().setVisibility(visibility);
			((OverlayNavigator) controller.getToolbar()).getPreviousButton().setVisibility(visibility);
			((OverlayNavigator) controller.getToolbar()).getPageLabel().setVisibility(visibility);
			if (visibility == View.VISIBLE) {
				PdfDocument doc = controller.getDocument();
				// A one-page document has no page to move to, so both arrows stay hidden even
				// while the chrome is shown. getNextButton yields the next button here, as
				// in updateNavButtons.
				if (doc != null && doc.getPageCount() == 1) {
					ImageButton nextButton = ((OverlayNavigator) controller.getToolbar()).getNextButton();
					ImageButton previousButton = ((OverlayNavigator) controller.getToolbar()).getPreviousButton();
					nextButton.setVisibility(View.INVISIBLE);
					previousButton.setVisibility(View.INVISIBLE);

				}
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	@Override
	public void showToolbar() {
		toggleChrome();
	}

	@Override
	public void enterPage() {
		if (mode == DisplayMode.REFLOW) {
			// In REFLOW the reflow view's gestures are cleared instead of opening the page number
			// dialog; reflowView is set because switchMode added it before mode became REFLOW.
			reflowView.clearGestures();
		} else {
			super.enterPage();
		}
	}

	@Override
	public void enterZoom() {
		if (mode == DisplayMode.REFLOW) {
			// In REFLOW a font size dialog takes the place of the zoom dialog.
			reflowView.showFontSizeDialog();
		} else {
			super.enterZoom();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// isHardwareAccelerated exists only from Honeycomb on, hence the version check.
		// hardwareSetup makes the warning show at most once for each view instance, even if it is
		// attached again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && isHardwareAccelerated() && !hardwareSetup) {
			((LocationTrackingViewer) this.controller).showWarningDialog();
			hardwareSetup = true;
		}
	}

	/**
	 * Picks the large or medium arrow images from AppSettings.navButtonSizeLarge; it changes only
	 * the images, not whether the buttons are visible.
	 */
	public void updateNavButtons() {
		ImageButton nextButton = ((OverlayNavigator) controller.getToolbar()).getNextButton();
		ImageButton previousButton = ((OverlayNavigator) controller.getToolbar()).getPreviousButton();

		if (AppSettings.navButtonSizeLarge) {
			nextButton.setImageResource(R.drawable.nextlarge);
			previousButton.setImageResource(R.drawable.previouslarge);
		} else {
			nextButton.setImageResource(R.drawable.nextmedium);
			previousButton.setImageResource(R.drawable.previousmedium);
		}

	}

}
