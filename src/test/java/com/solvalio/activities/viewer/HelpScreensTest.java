/*
 * Checks the screens around help and upgrades: the what's-new dialog, tied to the stored and
 * installed version codes, and the upgrade dialog's market link with its toast when nothing can
 * open it. It also covers the Help rows and the activities they start, the tutorial pager driven
 * by swipes and dots, and the About screen's tappable licence words. Several helpers identify what
 * is shown by sampling the centre pixel of one-colour drawables and comparing it with the drawable
 * a view should hold. Viewer tests seed the preferences the viewer reads at launch before starting
 * it.
 */
package com.solvalio.activities.viewer;

import static com.solvalio.activities.viewer.ViewerHarness.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvalio.views.TextDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What's new, the upgrade offer, Help and the screens it opens: tutorial, About, About company.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

	/**
	 * Runs everything posted to the main looper, so dialogs and starts caused by a click are done
	 * before assertions.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** EULA accepted earlier, with the version code seen then. */
	private static void seenVersion(int version) {
		// Writes the viewer's preferences: the EULA accepted and the version code remembered from
		// an earlier launch.
		RuntimeEnvironment.getApplication().getSharedPreferences("ViewerActivity", Context.MODE_PRIVATE).edit()
				.putBoolean("acceptedEULA", true).putInt("savedversion", version).commit();
	}

	/**
	 * Matches by title among dialogs still showing, since ShadowDialog keeps every dialog shown
	 * until reset.
	 */
	private static boolean whatsNewShown(Context c) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && c.getString(R.string.whatsnew).equals(String.valueOf(shadowOf(d).getTitle())))
				return true;
		return false;
	}

	@Test
	public void whatsNewShowsOncePerVersionCode() {
		// A saved version of 0 makes the first start show what's new.
		seenVersion(0);
		ActivityController<ViewerActivity> c = start(null);
		assertTrue(whatsNewShown(c.get()));
		c.pause().stop().destroy();

		// reset drops the previous run's dialogs, so the check sees only this start.
		ShadowDialog.reset();
		c = start(null);
		// The second start shows nothing, because the first one stored the current version code.
		assertFalse(whatsNewShown(c.get()));
		c.pause().stop().destroy();

		ShadowDialog.reset();
		Context app = RuntimeEnvironment.getApplication();
		// Raising the installed versionCode by one makes the stored one outdated again.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode++;
		c = start(null);
		assertTrue(whatsNewShown(c.get()));
	}

	private static AlertDialog openUpgrade(ViewerActivity a) {
		// This menu item opens the dialog whose title must be the upgrade string.
		a.onOptionsItemSelected(new RoboMenuItem(R.id.optionsmenunotesad));
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.upgrade), shadowOf(d).getTitle().toString());
		return d;
	}

	@Test
	public void upgradeOpensMarketOrSaysItCannot() {
		// The highest possible seen version, so no installed version code is newer.
		seenVersion(Integer.MAX_VALUE);
		ViewerActivity a = start(null).get();

		openUpgrade(a).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		// The neutral button starts ACTION_VIEW on the market URL for the noteskey package.
		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.solvalio.activities.noteskey", market.getDataString());

		// No app answers the market URL.
		shadowOf(a.getApplication()).checkActivities(true);
		// With checkActivities on, starting an intent that no activity resolves throws, and the
		// viewer shows the cantfindmarket toast instead of starting anything.
		openUpgrade(a).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(a.getString(R.string.cantfindmarket), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpRowsOpenTheirScreens() {
		// Each Help row is clicked in turn, and the intent it started is built into its activity;
		// a screen that finished during setup would fail the check.
		HelpActivity h = Robolectric.buildActivity(HelpActivity.class).setup().get();
		int[] rows = { R.id.helpActivityTutorialRow, R.id.helpActivityAbout, R.id.helpActivityAboutSolvalio };
		Class<?>[] screens = { TutorialActivity.class, AboutActivity.class, AboutSolvalioActivity.class };
		for (int i = 0; i < rows.length; i++) {
			h.findViewById(rows[i]).performClick();
			Intent screen = shadowOf(h).getNextStartedActivity();
			assertEquals(screens[i].getName(), screen.getComponent().getClassName());
			// The screen comes up with its layout.
			assertFalse(Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), screen).setup().get().isFinishing());
		}
		// The Kb row opens a web page through ACTION_VIEW on an https address instead of one of
		// this app's screens.
		h.findViewById(R.id.helpActivityKbRow).performClick();
		Intent kb = shadowOf(h).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, kb.getAction());
		assertTrue(kb.getDataString().startsWith("https://"));
	}

	/** Colour of a plain placeholder drawable. */
	private static int colour(ImageView v) {
		return colour(v.getDrawable());
	}

	/** The colour of a placeholder image (one solid colour). */
	private static int colour(Drawable d) {
		// Samples the centre pixel; the cast fails for any drawable that is not a BitmapDrawable.
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** Index of the one lit dot; fails when none or several are lit. */
	private static int litDot(TutorialActivity t) {
		// The pressed dot's colour is taken from its own drawable and each dot is compared with
		// it. A second match trips the assertion, and no match returns -1.
		int pressed = colour(t.getDrawable(R.drawable.tutorialcircle_pressed));
		int[] ids = { R.id.tutorialCircle1, R.id.tutorialCircle2, R.id.tutorialCircle3, R.id.tutorialCircle4 };
		int lit = -1;
		for (int i = 0; i < ids.length; i++) {
			if (colour((ImageButton) t.findViewById(ids[i])) == pressed) {
				assertEquals("one dot lit", -1, lit);
				lit = i;
			}
		}
		return lit;
	}

	/**
	 * The tutorial's three pages in order, indexed by currentPage.
	 */
	private static final int[] PAGES = { R.drawable.tutorial1, R.drawable.tutorial2, R.drawable.tutorial3 };

	/**
	 * The page shown: the tutorial's page number, checked against the switcher's image (looked for
	 * in either child, as Robolectric's ViewAnimator shadow does not track the child ImageSwitcher
	 * fills).
	 */
	private static int page(TutorialActivity t) {
		int want = colour(t.getDrawable(PAGES[t.currentPage]));
		ImageSwitcher s = t.findViewById(R.id.switcher1);
		boolean shown = false;
		for (int i = 0; i < s.getChildCount(); i++) {
			ImageView v = (ImageView) s.getChildAt(i);
			// A child with no image yet is skipped.
			shown |= v.getDrawable() != null && colour(v) == want;
		}
		assertTrue("page image shown", shown);
		return t.currentPage;
	}

	private static void swipe(View root, float fromX, float toX) {
		// Down and up are 100 ms apart at the same height, so only the horizontal distance decides
		// the swipe.
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void tutorialPagesBySwipeAndDots() {
		TutorialActivity t = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		// Touches go to the content view's first child, the layout's root.
		View root = ((ViewGroup) t.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(0, page(t));

		// Three pages: the fourth dot is not offered.
		assertEquals(View.GONE, t.findViewById(R.id.tutorialCircle4).getVisibility());

		// Right-to-left swipes (250 to 50) step forward, from page 0 to 1 to 2, and light the
		// matching dot.
		for (int expected = 1; expected <= 2; expected++) {
			swipe(root, 250, 50);
			assertEquals(expected, page(t));
			assertEquals(expected, litDot(t));
		}
		// Another forward swipe on the last page stays on 2, while a left-to-right one goes back
		// to 1.
		swipe(root, 250, 50);
		assertEquals(2, page(t));
		swipe(root, 50, 250);
		assertEquals(1, page(t));
		// Less than 100 px is no swipe.
		swipe(root, 150, 100);
		assertEquals(1, page(t));

		int[] dots = { R.id.tutorialCircle1, R.id.tutorialCircle2, R.id.tutorialCircle3 };
		// Dots are clicked out of order (0, 2, 1), so a jump of two pages is covered as well.
		for (int i : new int[] { 0, 2, 1 }) {
			t.findViewById(dots[i]).performClick();
			assertEquals(i, page(t));
			assertEquals(i, litDot(t));
		}
		t.findViewById(R.id.tutorialClose).performClick();
		// The close button finishes the tutorial.
		assertTrue(t.isFinishing());
	}

	/** Touches the view at the middle of the first letter of word. */
	private static void touchWord(TextView v, String word) {
		Layout l = v.getLayout();
		// The offset is one past the word's start. x is the layout's horizontal position there and
		// y the middle of that line. A word not in the text gives indexOf -1 and so offset 0.
		int offset = v.getText().toString().indexOf(word) + 1;
		int line = l.getLineForOffset(offset);
		float x = l.getPrimaryHorizontal(offset);
		float y = (l.getLineTop(line) + l.getLineBottom(line)) / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private static String shownText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails unless the latest dialog is a TextDialog that is showing, then returns its text.
		assertTrue(d instanceof TextDialog && d.isShowing());
		return ((TextView) d.findViewById(R.id.textdialogText)).getText().toString();
	}

	@Test
	public void aboutLicenceRowsOpenTheirTexts() {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		TextView openJpeg = a.findViewById(R.id.aboutActivityOpenJPEG);
		TextView bouncy = a.findViewById(R.id.aboutActivityBounceyCastle);

		// Only the underlined word opens the text.
		touchWord(openJpeg, openJpeg.getText().toString().substring(0, 4));
		// The row's first four characters are not the linked word, so no dialog opens.
		assertNull(ShadowDialog.getLatestDialog());

		touchWord(openJpeg, a.getString(R.string.copyright));
		assertEquals(a.getString(R.string.openjpegcopyright), shownText());

		touchWord(bouncy, a.getString(R.string.license));
		assertEquals(a.getString(R.string.bouncycastlecopyright), shownText());

		touchWord(a.findViewById(R.id.aboutActivityRhino), a.getString(R.string.license));
		// The Rhino row's licence word starts a view intent whose URL contains MPL/2.0 instead of
		// opening a dialog.
		Intent mpl = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mpl.getAction());
		assertTrue(mpl.getDataString().contains("MPL/2.0"));

	}
}
