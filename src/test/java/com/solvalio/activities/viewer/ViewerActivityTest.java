/*
 * Drives ViewerActivity under Robolectric through user-level scenarios. Most tests mark the EULA
 * accepted, write a fresh two-page PDF into the temporary folder, start the activity with a VIEW
 * intent and settle the main looper until a document with a current page exists. Input reaches the
 * activity through menu ids, answers typed into the latest AlertDialog and hand-built touch events
 * dispatched straight to a PageView, and each step is followed by settle so posted work and tile
 * renders finish. Results are read from the controller's zoom, mode and scroll host, and from
 * sampling a screenshot for pixels close to a page colour.
 */
package com.solvalio.activities.viewer;

import static com.solvalio.activities.viewer.ViewerHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvalio.viewer.ViewMode;
import com.solvalio.viewer.pager.HorizontalLayout;
import com.solvalio.viewer.pager.PagerLayout;
import com.solvalio.viewer.pager.PdfViewerController;
import com.solvalio.viewer.pager.VerticalLayout;
import com.solvalio.viewer.views.PageView;
import com.solvalio.viewer.views.Toolbar;

import java.io.File;
import java.time.Duration;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * ViewerActivity as a user meets it: a PDF from another app's VIEW intent, paging, zooming,
 * layouts, night mode, links, a password, the remembered page and the EULA.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * TemporaryFolder.newFile throws if the name already exists, so this can run once per test.
	 * The EULA flag has to be set before start; otherwise the activity shows the EULA dialog and
	 * builds no viewer, as eulaOnFirstRunAndRefusingCloses shows.
	 */
	private ViewerActivity open(String password) throws Exception {
		acceptEula();
		File pdf = writePdf(tmp.newFile("two.pdf"), password);
		ViewerActivity a = start(viewIntent(pdf)).get();
		settleOpen(a);
		return a;
	}

	private PdfViewerController controller(ViewerActivity a) {
		return a.getViewer().getController();
	}

	/** Share of the visible pages' area (the scroll view) drawn in the colour. */
	/** Share of the page area showing rgb, once it passes 0.3 or after 10 s of rendering. */
	private float shown(ViewerActivity a, float[] rgb) {
		// A one-element array lets the lambda store the last measured share, since a lambda can
		// only capture effectively final locals.
		float[] share = new float[1];
		// Each settle round redraws the window and samples only the scroll view's rectangle, so
		// overlay buttons around it don't count. The loop stops once more than 30% matches or
		// after 10 s, and the last sample is returned either way, so callers still assert it.
		settle(0, 10000, () -> (share[0] = colourShare(screenshot(a), controller(a).getScrollHost().getScrollView(), rgb)) > 0.3f);
		return share[0];
	}

	/**
	 * RoboMenuItem carries only the id, so this tests onOptionsItemSelected's dispatch without
	 * inflating a menu. Idling runs the dialogs or posts the item triggers.
	 */
	private void menu(ViewerActivity a, int id) {
		a.onOptionsItemSelected(new RoboMenuItem(id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * This takes the first EditText in the newest AlertDialog. A dialog without one makes find
	 * return null and setText throw.
	 */
	private void answer(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(300);
	}

	/**
	 * Values come in x,y pairs, one pair per pointer, with ids 0 to n-1; four floats give two
	 * fingers. An odd trailing value is dropped by the integer division.
	 */
	private static MotionEvent touch(long down, long at, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// After the coords come metaState 0, buttonState 0, x and y precision 1, deviceId 0,
		// edgeFlags 0, source 0 and flags 0.
		return MotionEvent.obtain(down, at, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Down and up share the down time, so they form one gesture; they are 40 ms apart at the same
	 * point.
	 */
	private static void tap(PageView v, long t, float x, float y) {
		v.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, x, y));
		v.dispatchTouchEvent(touch(t, t + 40, MotionEvent.ACTION_UP, x, y));
	}

	@Test
	public void viewIntentShowsFirstPage() throws Exception {
		ViewerActivity a = open(null);

		// With a VIEW intent, the title is the file name.
		assertEquals("two.pdf", a.getTitle().toString());
		assertEquals(2, a.getViewer().getDocument().getPageCount());
		assertEquals(1, a.getViewer().getCurrentPage());
		assertTrue(shown(a, PAGE_COLOURS[0]) > 0.3f);
	}

	@Test
	public void overlayButtonsTurnPages() throws Exception {
		ViewerActivity a = open(null);

		a.findViewById(R.id.overlayNext).performClick();
		settle(300);
		assertEquals(2, a.getViewer().getCurrentPage());
		assertTrue(shown(a, PAGE_COLOURS[1]) > 0.3f);
		// the viewer navigates by its overlay, whose label follows the page; it builds no toolbar
		assertEquals("2/2", ((TextView) a.findViewById(R.id.overlayPages)).getText().toString());
		assertNull(find(a.getViewer(), Toolbar.class));

		a.findViewById(R.id.overlayPrev).performClick();
		settle(300);
		assertEquals(1, a.getViewer().getCurrentPage());
	}

	@Test
	public void lockedOverlayStaysShownAcrossARestartUntilUnlocked() throws Exception {
		acceptEula();
		File pdf = writePdf(tmp.newFile("locked.pdf"), null);
		ActivityController<ViewerActivity> first = start(viewIntent(pdf));
		settleOpen(first.get());
		// The 2.5 s settle lets delayed work run before visibility is checked, so VISIBLE
		// afterwards means the lock held.
		menu(first.get(), R.id.optionsmenulockoverlay);
		settle(2500);
		assertEquals(View.VISIBLE, first.get().findViewById(R.id.overlayNext).getVisibility());
		// Running the whole lifecycle to destroy means the second instance can learn the lock only
		// from what the first one kept.
		first.pause().stop().destroy();

		ViewerActivity a = start(viewIntent(pdf)).get();
		settleOpen(a);
		settle(2500);
		assertEquals(View.VISIBLE, a.findViewById(R.id.overlayNext).getVisibility());

		menu(a, R.id.optionsmenulockoverlay);
		// Checked with no settle: unlocking hides the overlay at once, as either INVISIBLE or
		// GONE.
		assertTrue(a.findViewById(R.id.overlayNext).getVisibility() != View.VISIBLE);
	}

	@Test
	public void pageNumberDialogGoesToPage() throws Exception {
		ViewerActivity a = open(null);

		menu(a, R.id.optionsmenuenterpage);
		answer("2");

		assertEquals(2, a.getViewer().getCurrentPage());
		assertTrue(shown(a, PAGE_COLOURS[1]) > 0.3f);
	}

	@Test
	public void zoomDialogDoubleTapAndPinchZoom() throws Exception {
		ViewerActivity a = open(null);
		PdfViewerController c = controller(a);
		a.findViewById(R.id.overlayNext).performClick();
		settle(300);

		// the dialog zooms around the centre of what is shown: page 2 stays
		menu(a, R.id.optionsmenuenterzoom);
		// The dialog takes a percentage: 200 gives zoom 2.0.
		answer("200");
		settle(300);
		assertEquals(2f, c.getZoom(), 0.01f);
		assertEquals(2, a.getViewer().getCurrentPage());
		PageView page = c.getScrollHost().pageViewAt(0);
		// The letter page is 612 units wide, so at zoom 2 its view lays out 1224 px wide.
		assertEquals(Math.round(612 * 2f), page.getWidth());

		// a double tap toggles between 2 and the fit zoom
		long t = SystemClock.uptimeMillis();
		// Two taps 120 ms apart at the same point make the double tap.
		tap(page, t, 50, 50);
		tap(page, t + 120, 50, 50);
		settle(300);
		assertEquals(c.getFitZoom(), c.getZoom(), 0.01f);

		// two fingers spreading from 100 to 200 px apart double the zoom
		float before = c.getZoom();
		// Fetched again, since the zoom change may have rebuilt the host's page views.
		page = c.getScrollHost().pageViewAt(0);
		t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 100, 200));
		// POINTER_DOWN with index 1 shifted into the action marks the second finger landing, while
		// pointer 0 stays where it went down.
		page.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200));
		// Both fingers stay at y 200 and the midpoint stays at x 150, so no pan mixes into the
		// pinch.
		page.dispatchTouchEvent(touch(t, t + 60, MotionEvent.ACTION_MOVE, 50, 200, 250, 200));
		page.dispatchTouchEvent(touch(t, t + 100, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 200, 250, 200));
		// The final UP carries only the finger still down.
		page.dispatchTouchEvent(touch(t, t + 110, MotionEvent.ACTION_UP, 50, 200));
		settle(300);
		assertEquals(before * 2, c.getZoom(), 0.01f);
	}

	@Test
	public void pageLayoutDialogSwitchesLayouts() throws Exception {
		ViewerActivity a = open(null);
		assertTrue(controller(a).getScrollHost() instanceof VerticalLayout);

		// Indexed by ViewMode ordinal, so this order must match ViewMode.values().
		Class<?>[] expected = { VerticalLayout.class, HorizontalLayout.class, PagerLayout.class };
		// Counting down from 2 makes each pick differ from the layout before it, starting from the
		// initial vertical one, so every pick is a real switch.
		for (int mode = 2; mode >= 0; mode--) {
			menu(a, R.id.optionsmenupagelayout);
			// clickOnItem selects the list entry at that position, the same index as the mode.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(mode);
			// A layout switch reloads the pages, so the test waits for the document again.
			settleOpen(a);

			assertEquals(ViewMode.values()[mode], controller(a).getViewMode());
			assertTrue(expected[mode].isInstance(controller(a).getScrollHost()));
			assertEquals(2, a.getViewer().getDocument().getPageCount());
			assertTrue(shown(a, PAGE_COLOURS[0]) > 0.3f);
		}
		// hardware acceleration is off, so no start or layout warned about it
		for (Dialog d : ShadowAlertDialog.getShownDialogs())
			assertFalse(d instanceof AlertDialog
					&& a.getString(R.string.hawarning).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())));
	}

	@Test
	public void annotationsInTheFileShowOnFirstDisplay() throws Exception {
		acceptEula();
		File pdf = tmp.newFile("noted.pdf");
		// The plain PDF is loaded and resaved under another name with the annotation added.
		try (PDDocument doc = Loader.loadPDF(writePdf(tmp.newFile("plain.pdf"), null))) {
			PDAnnotationSquare square = new PDAnnotationSquare();
			// The rectangle covers the whole letter page, so a drawn annotation hides all the red.
			square.setRectangle(new PDRectangle(0, 0, 612, 792));
			square.setColor(new PDColor(new float[] { 0, 1, 0 }, PDDeviceRGB.INSTANCE));
			// Setting the interior colour fills the square, so it is more than an outline.
			square.setInteriorColor(square.getColor());
			doc.getPage(0).getAnnotations().add(square);
			doc.save(pdf);
		}
		ViewerActivity a = start(viewIntent(pdf)).get();
		settleOpen(a);

		assertTrue(shown(a, new float[] { 0, 1, 0 }) > 0.3f);
	}

	@Test
	public void nightModeInvertsPages() throws Exception {
		ViewerActivity a = open(null);

		menu(a, R.id.optionsmenunightmode);
		settle(1000);

		assertTrue(a.getViewer().isFullScreen());
		// red pages draw inverted: cyan
		assertTrue(shown(a, new float[] { 0, 1, 1 }) > 0.3f);
	}

	@Test
	public void linkGoesToItsPage() throws Exception {
		ViewerActivity a = open(null);
		PageView page = controller(a).getScrollHost().pageViewAt(0);
		// The LINK centre is (200, 650) in PDF space, whose origin is at the bottom left. Flipping
		// y gives 792 - 650 = 142 from the top, and both coordinates are scaled by view width /
		// 612.
		float scale = page.getWidth() / 612f;
		float x = (LINK.getLowerLeftX() + LINK.getWidth() / 2) * scale;
		float y = (792 - LINK.getLowerLeftY() - LINK.getHeight() / 2) * scale;

		tap(page, SystemClock.uptimeMillis(), x, y);
		// This advances the main looper's clock 500 ms, so callbacks the tap delayed get to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		settle(300);

		assertEquals(2, a.getViewer().getCurrentPage());
		assertTrue(shown(a, PAGE_COLOURS[1]) > 0.3f);
	}

	@Test
	public void encryptedPdfOpensWithItsPassword() throws Exception {
		acceptEula();
		File pdf = writePdf(tmp.newFile("locked.pdf"), "secret");
		ViewerActivity a = start(viewIntent(pdf)).get();
		// The password prompt shows only after background loading fails on the encrypted file,
		// hence the wait of up to 20 s.
		settle(200, 20000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// This is the user password; the owner password written by writePdf is different.
		answer("secret");
		settleOpen(a);

		assertEquals(2, a.getViewer().getDocument().getPageCount());
		assertTrue(shown(a, PAGE_COLOURS[0]) > 0.3f);
	}

	@Test
	public void reopeningReturnsToLastPage() throws Exception {
		acceptEula();
		File pdf = writePdf(tmp.newFile("again.pdf"), null);
		ActivityController<ViewerActivity> first = start(viewIntent(pdf));
		settleOpen(first.get());
		first.get().findViewById(R.id.overlayNext).performClick();
		settle(300);
		first.pause().stop().destroy();

		ViewerActivity a = start(viewIntent(pdf)).get();
		settleOpen(a);
		// An extra settle lets the restored page scroll into place and render.
		settle(500);

		assertEquals(2, a.getViewer().getCurrentPage());
		assertTrue(shown(a, PAGE_COLOURS[1]) > 0.3f);
	}

	@Test
	public void eulaOnFirstRunAndRefusingCloses() {
		// No acceptEula here, and Robolectric clears preferences between tests, so this is a first
		// run.
		ViewerActivity a = start(null).get();
		Dialog eula = latestDialog();

		assertTrue(eula instanceof EulaDialog && eula.isShowing());
		// The viewer is built only after acceptance.
		assertNull(a.getViewer());
		((Button) eula.findViewById(R.id.eulaRefuseButton)).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void acceptingEulaBuildsViewer() {
		ViewerActivity a = start(null).get();
		((Button) latestDialog().findViewById(R.id.eulaAcceptButton)).performClick();
		settle(200);

		assertNotNull(a.getViewer());
		// Without a VIEW intent, no document is opened, and the title falls back to the app name.
		assertNull(a.getViewer().getDocument());
		assertEquals(a.getString(R.string.app_name), a.getTitle().toString());
	}
}
